/*
 * Keeps an in-memory copy of the content provider's article, product, movie, content-attribute and
 * image tables, and joins them on request into ArticleItem objects. The single shared instance
 * must first receive a Context through init. After that, start loads every table, and
 * invalidateAll, invalidateForId or invalidateForIds reread either all rows or only the rows for
 * given article ids. Rows are stored in maps keyed by the article they belong to (a product by its
 * parent_id), except content attributes, which are keyed by movie id. getArticleById attaches the
 * matching product, the movie with its attributes, and the images to the cached article, and the
 * subscription lookups walk a caller-supplied list of article ids.
 */
package com.pelvevan.kikoriki.utils;

import android.content.Context;
import android.database.Cursor;

import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ContentAttributeItem;
import com.pelvevan.kikoriki.providers.items.ImageItem;
import com.pelvevan.kikoriki.providers.items.MovieItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.ContentAttribute;
import com.pelvevan.kikoriki.providers.tables.Image;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every read goes through the maps below, so the database is queried only by start and the three
 * invalidate methods.
 */
public class CacheUtils {

    private static final String TAG = "CacheUtils";

    /**
     * One movie per article id, so a later movie row for the same article replaces the earlier
     * one.
     */
    private Map<Integer, MovieItem> movies = new HashMap<>();
    private Map<Integer, ArticleItem> articles = new HashMap<>();
    /**
     * Keyed by the product's parent_id, which getArticleById looks up with an article id; when
     * several rows share a parent, the last one put is kept.
     */
    private Map<Integer, ProductItem> products = new HashMap<>();
    /**
     * Per-article image lists that hold at most one entry per image id, because addImageItem
     * replaces an entry that has the same id.
     */
    private volatile Map<Integer, List<ImageItem>> images = new HashMap<>();
    /**
     * Keyed by movie id, not article id; addContentAttributeItems only appends to these lists, so
     * the reload paths clear or remove a key before they reread its rows.
     */
    private Map<Integer, List<ContentAttributeItem>> contentAttributes = new HashMap<>();

    /**
     * Article ids that getActiveSubscription and getArticleItemByType scan, in list order.
     */
    private List<Integer> subscriptions = new ArrayList<>();

    /**
     * Region article whose id getMainArticleItem resolves through getArticleById.
     */
    private ArticleItem region;

    private static CacheUtils instance;
    /**
     * These six values are compared case-insensitively against an article's subscription_type in
     * getArticleItemByType.
     */
    private static final String MONTHLY = "monthly";
    private static final String MONTHLY_50 = "monthly_50";
    private static final String HALFYEARLY = "half_yearly";
    private static final String HALFYEARLY_50 = "half_yearly_50";
    private static final String YEARLY = "yearly";
    private static final String YEARLY_50 = "yearly_50";

    private CacheUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CacheUtils getInstance() {
        if (instance == null) {
            instance = new CacheUtils();
        }

        return instance;
    }

    /**
     * Set only by init; start and the invalidate methods call getContentResolver on it, so they
     * throw a NullPointerException if init has not run first.
     */
    private Context context;

    /**
     * Ensures the instance exists before it stores the context, so init may be the first call made
     * on this class.
     */
    public static void init(Context context) {
        getInstance();
        CacheUtils.instance.context = context;
    }

    /**
     * Reads every row of the five tables in a fixed order (articles, products, movies, attributes,
     * images) and feeds each row to the matching add method, which overwrites or appends by key.
     */
    public void start() {
        Cursor articleCursor = context.getContentResolver()
                .query(Article.CONTENT_URI, null, null, null, null);
        // Only the article query result is checked for null, and the other four tables are read
        // only inside this branch, so a null article cursor leaves all maps untouched.
        if (articleCursor != null) {
            while (articleCursor.moveToNext()) {

                // Flags are stored as integers: 1 becomes true and any other value, 0 included,
                // becomes false.
                int free = articleCursor.getInt(articleCursor.getColumnIndex("isFree"));
                int isNew = articleCursor.getInt(articleCursor.getColumnIndex("isNew"));
                int selected = articleCursor.getInt(articleCursor.getColumnIndex("isSelected"));

                ArticleItem articleItem = new ArticleItem();
                articleItem.setArticleId(articleCursor.getInt(articleCursor.getColumnIndex("article_id")));
                articleItem.setParentArticleId(articleCursor.getInt(articleCursor.getColumnIndex("parent_id")));
                articleItem.setTitle(articleCursor.getString(articleCursor.getColumnIndex("title")));
                articleItem.setArticleDescription(articleCursor.getString(articleCursor.getColumnIndex("description")));
                articleItem.setOrder(articleCursor.getInt(articleCursor.getColumnIndex("ord")));
                articleItem.setNumber(articleCursor.getInt(articleCursor.getColumnIndex("number")));
                articleItem.setMainOrder(articleCursor.getInt(articleCursor.getColumnIndex("main_order")));
                articleItem.setType(articleCursor.getString(articleCursor.getColumnIndex("type")));
                articleItem.setSectionType(articleCursor.getString(articleCursor.getColumnIndex("sectionType")));
                articleItem.setSubscription_type(articleCursor.getString(articleCursor.getColumnIndex("subscription_type")));

                articleItem.setFree(free == 1);
                articleItem.setIsNew(isNew == 1);
                articleItem.setSelected(selected == 1);

                addArticleItem(articleItem);
            }
            articleCursor.close();

            Cursor productCursor = context.getContentResolver()
                    .query(Product.CONTENT_URI, Product.ALL_COLUMNS, null, null, null);
            // Product type and status arrive as integers and are mapped to enum values by
            // Product.ProductType.getType and Product.ProductStatus.getStatus.
            while (productCursor.moveToNext()) {
                int type = productCursor.getInt(productCursor.getColumnIndex("type"));
                int productStatus = productCursor.getInt(productCursor.getColumnIndex("status"));

                ProductItem productItem = new ProductItem();
                productItem.setProductId(productCursor.getInt(productCursor.getColumnIndex("product_id")));
                productItem.setParentId(productCursor.getInt(productCursor.getColumnIndex("parent_id")));
                productItem.setTimeEndMc(productCursor.getLong(productCursor.getColumnIndex("time_end_mc")));
                productItem.setInapp(productCursor.getString(productCursor.getColumnIndex("inapp")));
                productItem.setInappPrice(productCursor.getString(productCursor.getColumnIndex("inapp_price")));
                productItem.setInappPriceText(productCursor.getString(productCursor.getColumnIndex("inapp_price_text")));
                productItem.setVerifyKey(productCursor.getString(productCursor.getColumnIndex("verifyKey")));
                productItem.setCurrencyCode(productCursor.getString(productCursor.getColumnIndex("currency_code")));
                productItem.setType(Product.ProductType.getType(type));
                productItem.setStatus(Product.ProductStatus.getStatus(productStatus));

                addProductItem(productItem);
            }
            productCursor.close();

            Cursor movieCursor = context.getContentResolver()
                    .query(Movie.CONTENT_URI, Movie.ALL_COLUMNS, null, null, null);
            // Movie status is converted from its stored integer by Movie.MovieStatus.getStatus
            // before it goes to the MovieItem constructor.
            while (movieCursor.moveToNext()) {
                int movieId = movieCursor.getInt(movieCursor.getColumnIndex("movie_id"));
                int status = movieCursor.getInt(movieCursor.getColumnIndex("status"));

                MovieItem movieItem = new MovieItem(movieId,
                        movieCursor.getInt(movieCursor.getColumnIndex("article_id")),
                        movieCursor.getInt(movieCursor.getColumnIndex("ord")),
                        movieCursor.getString(movieCursor.getColumnIndex("url")),
                        movieCursor.getString(movieCursor.getColumnIndex("path")), Movie.MovieStatus.getStatus(status));

                addMovieItem(movieItem);
            }
            movieCursor.close();

            Cursor contentAttributeCursor = context.getContentResolver()
                    .query(ContentAttribute.CONTENT_URI, ContentAttribute.ALL_COLUMNS, null, null, null);
            // Each attribute row is appended to the list for its movie_id; the invalidate methods
            // remove that key first so rows are not added twice.
            while (contentAttributeCursor.moveToNext()) {
                int movieId = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("movie_id"));
                int isCanOnline = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("is_can_online"));
                int type = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("type"));

                ContentAttributeItem contentAttributeItem = new ContentAttributeItem(contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("contentattribute_id")),
                        movieId,
                        contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("duration")),
                        contentAttributeCursor.getLong(contentAttributeCursor.getColumnIndex("fileSize")),
                        isCanOnline == 1,
                        ContentAttribute.ContentAttributeType.attributeType(type),
                        contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("ord")),
                        contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("version")));

                addContentAttributeItems(contentAttributeItem);
            }
            contentAttributeCursor.close();

            Cursor imagesCursor = context.getContentResolver()
                    .query(Image.CONTENT_URI, Image.ALL_COLUMNS, null, null, null);
            // Images are grouped by article_id; a row whose image_id is already cached for that
            // article replaces the old entry.
            while (imagesCursor.moveToNext()) {
                ImageItem imageItem = new ImageItem(
                        imagesCursor.getInt(imagesCursor.getColumnIndex("image_id")),
                        imagesCursor.getInt(imagesCursor.getColumnIndex("article_id")),
                        imagesCursor.getString(imagesCursor.getColumnIndex("url")),
                        imagesCursor.getString(imagesCursor.getColumnIndex("path")),
                        imagesCursor.getInt(imagesCursor.getColumnIndex("version")),
                        imagesCursor.getInt(imagesCursor.getColumnIndex("ord")));

                addImageItem(imageItem);
            }
            imagesCursor.close();
        }
    }

    /**
     * Returns null when the article is not cached. Otherwise it returns the cached object itself,
     * after setting its product, image list and movie, so every caller shares and sees the same
     * instance.
     */
    public ArticleItem getArticleById(int id) {
        ArticleItem articleItem = articles.get(id);
        if (articleItem == null) return null;

        // Movies are looked up by article id, but their attributes are looked up by the movie's
        // own id on the next line.
        MovieItem movieItem = movies.get(id);
        if (movieItem != null) {
            List<ContentAttributeItem> contentAttributeItems = contentAttributes.get(movieItem.getMovieId());
            if (contentAttributeItems != null) {
                for (ContentAttributeItem contentAttributeItem : contentAttributeItems) {
                    // Attributes of the movie type become the movie's main content, and every
                    // other type is stored as the trailer; when several attributes have the same
                    // role, the last one in the list wins. For a list of [MOVIE a, other b, MOVIE
                    // c], the movie ends up as c and the trailer as b.
                    if (contentAttributeItem.getType().ordinal() == ContentAttribute.ContentAttributeType.CONTENT_ATTRIBUTE_TYPE_MOVIE.ordinal()) {
                        movieItem.setMovie(contentAttributeItem);
                    } else {
                        movieItem.setTrailer(contentAttributeItem);
                    }
                }
            }
        }

        List<ImageItem> imageItems = images.get(id);
        ProductItem productItem = products.get(id);

        // The three setters run even when a lookup returned null, which clears any product, images
        // or movie that an earlier call had attached.
        articleItem.setProductItem(productItem);
        articleItem.setImageItems(imageItems);
        articleItem.setMovieItem(movieItem);

        return articleItem;
    }

    /**
     * Images and attributes are emptied first because start appends to their lists; the articles,
     * products and movies maps use put, so reloading overwrites their entries key by key.
     */
    public void invalidateAll() {
        images.clear();
        contentAttributes.clear();
        start();
    }

    /**
     * Rereads the rows for a single article id: the article, its product, its movie, that movie's
     * attributes and its images, in that order. The movie id found on the way decides which
     * attribute rows are reloaded.
     */
    public void invalidateForId(int id) {
        // The cached image list is dropped before the reread, so images deleted from the database
        // do not stay in the cache.
        images.remove(id);

        String articleWhere = "article_id = " + id;

        Cursor articleCursor = context.getContentResolver()
                .query(Article.CONTENT_URI, Article.ALL_COLUMNS, articleWhere, null, null);

        // Only the first matching row is used; when no row matches, the cached article, if there
        // is one, is left unchanged.
        if (articleCursor.moveToFirst()) {
            int articleID = articleCursor.getInt(articleCursor.getColumnIndex("article_id"));
            int free = articleCursor.getInt(articleCursor.getColumnIndex("isFree"));
            int isNew = articleCursor.getInt(articleCursor.getColumnIndex("isNew"));
            int selected = articleCursor.getInt(articleCursor.getColumnIndex("isSelected"));

            ArticleItem articleItem = new ArticleItem();
            articleItem.setArticleId(articleID);
            articleItem.setParentArticleId(articleCursor.getInt(articleCursor.getColumnIndex("parent_id")));
            articleItem.setNumber(articleCursor.getInt(articleCursor.getColumnIndex("number")));
            articleItem.setType(articleCursor.getString(articleCursor.getColumnIndex("type")));
            articleItem.setTitle(articleCursor.getString(articleCursor.getColumnIndex("title")));
            articleItem.setOrder(articleCursor.getInt(articleCursor.getColumnIndex("ord")));
            articleItem.setMainOrder(articleCursor.getInt(articleCursor.getColumnIndex("main_order")));
            articleItem.setArticleDescription(articleCursor.getString(articleCursor.getColumnIndex("description")));
            articleItem.setSectionType(articleCursor.getString(articleCursor.getColumnIndex("sectionType")));
            articleItem.setSubscription_type(articleCursor.getString(articleCursor.getColumnIndex("subscription_type")));

            articleItem.setFree(free == 1);
            articleItem.setIsNew(isNew == 1);
            articleItem.setSelected(selected == 1);

            addArticleItem(articleItem);
        }
        articleCursor.close();

        String where = "parent_id = " + id;

        Cursor productCursor = context.getContentResolver()
                .query(Product.CONTENT_URI, Product.ALL_COLUMNS, where, null, null);

        // Only the first product whose parent_id matches is taken, whereas start keeps the last
        // one read for each parent.
        if (productCursor.moveToFirst()) {
            int type = productCursor.getInt(productCursor.getColumnIndex("type"));
            int productStatus = productCursor.getInt(productCursor.getColumnIndex("status"));

            ProductItem productItem = new ProductItem();
            productItem.setProductId(productCursor.getInt(productCursor.getColumnIndex("product_id")));
            productItem.setParentId(productCursor.getInt(productCursor.getColumnIndex("parent_id")));
            productItem.setTimeEndMc(productCursor.getLong(productCursor.getColumnIndex("time_end_mc")));
            productItem.setInapp(productCursor.getString(productCursor.getColumnIndex("inapp")));
            productItem.setInappPrice(productCursor.getString(productCursor.getColumnIndex("inapp_price")));
            productItem.setInappPriceText(productCursor.getString(productCursor.getColumnIndex("inapp_price_text")));
            productItem.setVerifyKey(productCursor.getString(productCursor.getColumnIndex("verifyKey")));
            productItem.setCurrencyCode(productCursor.getString(productCursor.getColumnIndex("currency_code")));
            productItem.setType(Product.ProductType.getType(type));
            productItem.setStatus(Product.ProductStatus.getStatus(productStatus));

            addProductItem(productItem);
        }
        productCursor.close();

        String movieWhere = "article_id = " + id;

        Cursor movieCursor = context.getContentResolver()
                .query(Movie.CONTENT_URI, Movie.ALL_COLUMNS, movieWhere, null, null);

        // Takes only the first movie for the article, in line with the one-movie-per-article key.
        // Its attributes are keyed by the movie's own id.
        int attributesMovieId = id;
        if (movieCursor.moveToFirst()) {
            int movieId = movieCursor.getInt(movieCursor.getColumnIndex("movie_id"));
            attributesMovieId = movieId;
            int status = movieCursor.getInt(movieCursor.getColumnIndex("status"));

            MovieItem movieItem = new MovieItem(movieId,
                    movieCursor.getInt(movieCursor.getColumnIndex("article_id")),
                    movieCursor.getInt(movieCursor.getColumnIndex("ord")),
                    movieCursor.getString(movieCursor.getColumnIndex("url")),
                    movieCursor.getString(movieCursor.getColumnIndex("path")), Movie.MovieStatus.getStatus(status));

            addMovieItem(movieItem);
        }
        movieCursor.close();

        // The old attribute list is removed before fresh rows are appended. When no movie row
        // matched, the article id itself is used as the key for both the removal and the query.
        contentAttributes.remove(attributesMovieId);
        String contentAttributeWhere = "movie_id = " + attributesMovieId;

        Cursor contentAttributeCursor = context.getContentResolver()
                .query(ContentAttribute.CONTENT_URI, ContentAttribute.ALL_COLUMNS, contentAttributeWhere, null, null);
        while (contentAttributeCursor.moveToNext()) {
            int movieId = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("movie_id"));
            int isCanOnline = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("is_can_online"));
            int type = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("type"));

            ContentAttributeItem contentAttributeItem = new ContentAttributeItem(contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("contentattribute_id")),
                    movieId,
                    contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("duration")),
                    contentAttributeCursor.getLong(contentAttributeCursor.getColumnIndex("fileSize")),
                    isCanOnline == 1,
                    ContentAttribute.ContentAttributeType.attributeType(type),
                    contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("ord")),
                    contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("version")));

            addContentAttributeItems(contentAttributeItem);
        }
        contentAttributeCursor.close();

        String imageWhere = "article_id = " + id;

        Cursor imagesCursor = context.getContentResolver()
                .query(Image.CONTENT_URI, Image.ALL_COLUMNS, imageWhere, null, null);
        // Images are reloaded into the list that was cleared at the start of this method.
        while (imagesCursor.moveToNext()) {
            ImageItem imageItem = new ImageItem(
                    imagesCursor.getInt(imagesCursor.getColumnIndex("image_id")),
                    imagesCursor.getInt(imagesCursor.getColumnIndex("article_id")),
                    imagesCursor.getString(imagesCursor.getColumnIndex("url")),
                    imagesCursor.getString(imagesCursor.getColumnIndex("path")),
                    imagesCursor.getInt(imagesCursor.getColumnIndex("version")),
                    imagesCursor.getInt(imagesCursor.getColumnIndex("ord")));

            addImageItem(imageItem);
        }

        imagesCursor.close();
    }

    /**
     * Works like invalidateForId but for many ids, using IN clauses built from the id list. It
     * keeps every matching product and movie row rather than only the first one.
     */
    public void invalidateForIds(List<Integer> listIds) {

        // The result is appended after IN, so Utils.union must produce a parenthesized SQL list;
        // when it returns null, nothing is reloaded and only an error is logged.
        String where = Utils.union(listIds);

        if (where == null) {
            Logger.e(TAG, "invalidateForIds is NULL");
        } else {
            // Cached images for every requested id are dropped, so images deleted from the
            // database disappear even when no image rows come back.
            for (int id : listIds) {
                images.remove(id);
            }

            String articleWhere = "article_id IN " + where;

            Cursor articleCursor = context.getContentResolver()
                    .query(Article.CONTENT_URI, Article.ALL_COLUMNS, articleWhere, null, null);
            // Each matched article row replaces the cached entry with the same id; ids with no row
            // keep whatever was cached before.
            while (articleCursor.moveToNext()) {
                int articleID = articleCursor.getInt(articleCursor.getColumnIndex("article_id"));
                int free = articleCursor.getInt(articleCursor.getColumnIndex("isFree"));
                int isNew = articleCursor.getInt(articleCursor.getColumnIndex("isNew"));
                int selected = articleCursor.getInt(articleCursor.getColumnIndex("isSelected"));

                ArticleItem articleItem = new ArticleItem();
                articleItem.setArticleId(articleID);
                articleItem.setParentArticleId(articleCursor.getInt(articleCursor.getColumnIndex("parent_id")));
                articleItem.setTitle(articleCursor.getString(articleCursor.getColumnIndex("title")));
                articleItem.setArticleDescription(articleCursor.getString(articleCursor.getColumnIndex("description")));
                articleItem.setNumber(articleCursor.getInt(articleCursor.getColumnIndex("number")));
                articleItem.setOrder(articleCursor.getInt(articleCursor.getColumnIndex("ord")));
                articleItem.setMainOrder(articleCursor.getInt(articleCursor.getColumnIndex("main_order")));
                articleItem.setType(articleCursor.getString(articleCursor.getColumnIndex("type")));
                articleItem.setSectionType(articleCursor.getString(articleCursor.getColumnIndex("sectionType")));
                articleItem.setSubscription_type(articleCursor.getString(articleCursor.getColumnIndex("subscription_type")));

                articleItem.setFree(free == 1);
                articleItem.setIsNew(isNew == 1);
                articleItem.setSelected(selected == 1);

                addArticleItem(articleItem);
            }
            articleCursor.close();

            String whereProducts = "parent_id IN " + where;

            Cursor productCursor = context.getContentResolver()
                    .query(Product.CONTENT_URI, Product.ALL_COLUMNS, whereProducts, null, null);
            // All matching products are read; when several share a parent_id, the one read last
            // stays in the map.
            while (productCursor.moveToNext()) {
                int type = productCursor.getInt(productCursor.getColumnIndex("type"));
                int productStatus = productCursor.getInt(productCursor.getColumnIndex("status"));

                ProductItem productItem = new ProductItem();
                productItem.setProductId(productCursor.getInt(productCursor.getColumnIndex("product_id")));
                productItem.setParentId(productCursor.getInt(productCursor.getColumnIndex("parent_id")));
                productItem.setTimeEndMc(productCursor.getLong(productCursor.getColumnIndex("time_end_mc")));
                productItem.setInapp(productCursor.getString(productCursor.getColumnIndex("inapp")));
                productItem.setInappPrice(productCursor.getString(productCursor.getColumnIndex("inapp_price")));
                productItem.setInappPriceText(productCursor.getString(productCursor.getColumnIndex("inapp_price_text")));
                productItem.setVerifyKey(productCursor.getString(productCursor.getColumnIndex("verifyKey")));
                productItem.setCurrencyCode(productCursor.getString(productCursor.getColumnIndex("currency_code")));
                productItem.setType(Product.ProductType.getType(type));
                productItem.setStatus(Product.ProductStatus.getStatus(productStatus));

                addProductItem(productItem);
            }
            productCursor.close();

            String whereMovie = "article_id IN " + where;

            Cursor movieCursor = context.getContentResolver()
                    .query(Movie.CONTENT_URI, Movie.ALL_COLUMNS, whereMovie, null, null);
            // The articles' attributes are keyed by their movies' own ids.
            List<Integer> movieIds = new ArrayList<>();
            while (movieCursor.moveToNext()) {
                int movieId = movieCursor.getInt(movieCursor.getColumnIndex("movie_id"));
                movieIds.add(movieId);
                // Each movie's attribute list is removed before its rows are reread below, so the
                // reload appends to empty lists.
                contentAttributes.remove(movieId);
                int status = movieCursor.getInt(movieCursor.getColumnIndex("status"));

                MovieItem movieItem = new MovieItem(movieId,
                        movieCursor.getInt(movieCursor.getColumnIndex("article_id")),
                        movieCursor.getInt(movieCursor.getColumnIndex("ord")),
                        movieCursor.getString(movieCursor.getColumnIndex("url")),
                        movieCursor.getString(movieCursor.getColumnIndex("path")), Movie.MovieStatus.getStatus(status));

                addMovieItem(movieItem);
            }
            movieCursor.close();

            // With no movie rows, an empty IN list is written instead of calling Utils.union, and
            // SQLite matches nothing against an empty IN list, so no attributes load. For example,
            // movieIds [7, 9] gives a query over movie ids 7 and 9.
            String whereContentAttribute = "movie_id IN " + (movieIds.isEmpty() ? "()" : Utils.union(movieIds));

            Cursor contentAttributeCursor = context.getContentResolver()
                    .query(ContentAttribute.CONTENT_URI, ContentAttribute.ALL_COLUMNS, whereContentAttribute, null, null);
            while (contentAttributeCursor.moveToNext()) {
                int movieId = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("movie_id"));
                int isCanOnline = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("is_can_online"));
                int type = contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("type"));

                ContentAttributeItem contentAttributeItem = new ContentAttributeItem(contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("contentattribute_id")),
                        movieId,
                        contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("duration")),
                        contentAttributeCursor.getLong(contentAttributeCursor.getColumnIndex("fileSize")),
                        isCanOnline == 1,
                        ContentAttribute.ContentAttributeType.attributeType(type),
                        contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("ord")),
                        contentAttributeCursor.getInt(contentAttributeCursor.getColumnIndex("version")));

                addContentAttributeItems(contentAttributeItem);
            }
            contentAttributeCursor.close();

            String whereImage = "article_id IN " + where;

            Cursor imagesCursor = context.getContentResolver()
                    .query(Image.CONTENT_URI, Image.ALL_COLUMNS, whereImage, null, null);
            // Image rows for all requested articles are appended per article id into the lists
            // that were cleared above.
            while (imagesCursor.moveToNext()) {
                ImageItem imageItem = new ImageItem(
                        imagesCursor.getInt(imagesCursor.getColumnIndex("image_id")),
                        imagesCursor.getInt(imagesCursor.getColumnIndex("article_id")),
                        imagesCursor.getString(imagesCursor.getColumnIndex("url")),
                        imagesCursor.getString(imagesCursor.getColumnIndex("path")),
                        imagesCursor.getInt(imagesCursor.getColumnIndex("version")),
                        imagesCursor.getInt(imagesCursor.getColumnIndex("ord")));

                addImageItem(imageItem);
            }

            imagesCursor.close();
        }
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * change what the lookups scan.
     */
    public void setSubscriptions(List<Integer> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Integer> getSubscriptions() {
        return subscriptions;
    }

    public void setCurrentRegion(ArticleItem region) {
        this.region = region;
    }

    /**
     * Passes -1 when no region is set, so the lookup returns null unless an article with id -1 is
     * cached.
     */
    public ArticleItem getMainArticleItem() {
        return getArticleById(region == null ? -1 : region.getArticleId());
    }

    /**
     * Returns the first subscription, in list order, whose product is bought and whose end time is
     * still in the future; otherwise it returns null.
     */
    public ArticleItem getActiveSubscription() {
        ArticleItem article = null;
        for (int subscription : subscriptions) {
            ProductItem productItem = products.get(subscription);
            // The end time is compared to System.currentTimeMillis, so time_end_mc must be in
            // epoch milliseconds. A product ending at now + 60000 counts as active, and one ending
            // at exactly now does not, because the comparison is strict.
            if (productItem != null && productItem.isBuyed() && productItem.getTimeEndMc() > System.currentTimeMillis()) {
                article = getArticleById(subscription);
                break;
            }
        }

        return article;
    }

    /**
     * Each of the six getters below returns the first subscription article whose subscription_type
     * equals its constant, ignoring case, or null when none matches.
     */
    public ArticleItem getMonthlyItem() {
        return getArticleItemByType(MONTHLY);
    }

    public ArticleItem getMonthly50Item() {
        return getArticleItemByType(MONTHLY_50);
    }

    public ArticleItem getHalfYearlyItem() {
        return getArticleItemByType(HALFYEARLY);
    }

    public ArticleItem getHalfYearly50Item() {
        return getArticleItemByType(HALFYEARLY_50);
    }

    public ArticleItem getYearlyItem() {
        return getArticleItemByType(YEARLY);
    }

    public ArticleItem getYearly50Item() {
        return getArticleItemByType(YEARLY_50);
    }

    /**
     * Resolves each subscription id through getArticleById, which also attaches the article's
     * related items as a side effect. Ids that are not cached and articles with no
     * subscription_type are skipped. Because the whole string is matched, "monthly" does not match
     * "monthly_50".
     */
    private ArticleItem getArticleItemByType(String subscribeType) {
        ArticleItem article;
        for (int subscription : subscriptions) {
            article = getArticleById(subscription);
            if (article == null) continue;
            String type = article.getSubscription_type();
            if (type == null) continue;
            if (type.equalsIgnoreCase(subscribeType)) {
                return article;
            }
        }

        return null;
    }

    /**
     * Keyed by article id, so re-adding an article replaces the previous object; items that
     * getArticleById had attached to the old object are not carried over.
     */
    private void addArticleItem(ArticleItem articleItem) {
        int articleId = articleItem.getArticleId();
        articles.put(articleId, articleItem);
    }

    private void addProductItem(ProductItem productItem) {
        // The parent id serves as the article key, which is how getArticleById finds a product
        // with an article id.
        int articleId = productItem.getParentId();
        products.put(articleId, productItem);
    }

    private void addMovieItem(MovieItem movieItem) {
        int articleId = movieItem.getArticleId();
        movies.put(articleId, movieItem);
    }

    /**
     * Replaces an entry with the same image id by removing it and then appending the new item,
     * which moves the replaced image to the end. For example, the list [1, 2] with a new image 1
     * becomes [2, 1'].
     */
    private void addImageItem(ImageItem imageItem) {
        int articleId = imageItem.getArticleId();
        List<ImageItem> list = images.get(articleId);

        if (list != null) {
            ImageItem imageForDelete = null;
            for(ImageItem item: list){
                if(item.getImageId() == imageItem.getImageId()){
                    imageForDelete = item;
                    break;
                }
            }
            if(imageForDelete != null) {
                list.remove(imageForDelete);
            }
            list.add(imageItem);

        } else {
            list = new ArrayList<ImageItem>();
            list.add(imageItem);
            images.put(articleId, list);
        }
    }

    /**
     * Appends without any duplicate check, unlike addImageItem, so the callers must clear the
     * movie's list before they reload its rows.
     */
    private void addContentAttributeItems(ContentAttributeItem contentAttributeItem) {
        int movieId = contentAttributeItem.getMovieId();
        List<ContentAttributeItem> list = contentAttributes.get(movieId);

        if (list == null) {
            list = new ArrayList<ContentAttributeItem>();
            list.add(contentAttributeItem);
            contentAttributes.put(movieId, list);
        } else {
            list.add(contentAttributeItem);
        }
    }

}
