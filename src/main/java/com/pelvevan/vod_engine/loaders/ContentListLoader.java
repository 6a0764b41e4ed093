/*
 * Turns one content-list JSON response into batches of ContentProviderOperation that sync the
 * local article, image, movie, content-attribute, product and country tables. loadInBackground
 * parses the response and checks each tree section and content item against rows already stored,
 * using the query helpers at the bottom. It queues an insert for an unknown id or an update for a
 * known one into per-table lists held as fields. Ids listed as deleted queue deletes and remove
 * their image and movie files at once. The last item version is saved to preferences, the lists
 * are applied as deletes, then inserts, then updates, and the cache is invalidated.
 */
package com.pelvevan.vod_engine.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.pelvevan.kikoriki.providers.items.ContentAttributeItem;
import com.pelvevan.kikoriki.providers.items.ImageItem;
import com.pelvevan.kikoriki.providers.items.MovieItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.ContentAttribute;
import com.pelvevan.kikoriki.providers.tables.Countries;
import com.pelvevan.kikoriki.providers.tables.Image;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.jsonrpc.gson.items.AttributesInfoItem;
import com.pelvevan.vod_engine.jsonrpc.gson.items.BaseItem;
import com.pelvevan.vod_engine.jsonrpc.gson.items.ContentItem;
import com.pelvevan.vod_engine.jsonrpc.gson.items.ContentVideoItem;
import com.pelvevan.vod_engine.jsonrpc.gson.items.ContentVideoProtocolsItem;
import com.pelvevan.vod_engine.jsonrpc.gson.items.PaymentInfoItem;
import com.pelvevan.vod_engine.jsonrpc.gson.items.ProtocolHTTP;
import com.pelvevan.vod_engine.jsonrpc.gson.items.TreeItem;
import com.pelvevan.vod_engine.jsonrpc.gson.results.ContentListResult;
import com.pelvevan.vod_engine.utils.FileStorage;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentListLoader extends Loader {
    private static final String TAG = "ContentListLoader";
    /**
     * Raw result payload given at construction; it is only mapped to ContentListResult when
     * loadInBackground runs.
     */
    private JsonElement jsonElement;
    /**
     * Both article builders drop an item whose section type matches this or the puzzles value, or
     * whose type matches the puzzle value, comparing without case.
     */
    private static final String OTHERS_SECTION_TYPE = "others";
    private static final String PUZZLES_SECTION_TYPE = "puzzles";
    private static final String PUZZLE_TYPE = "puzzle";

    /**
     * Pending operations, grouped by table and kind. They are only collected while the response is
     * walked, and are all applied together at the end of loadInBackground. Countries have no
     * update list because an article's countries are rewritten as deletes followed by inserts.
     */
    private ArrayList<ContentProviderOperation>
            movieUpdated,
            movieDeleted,
            movieInserted,

    imageUpdated,
            imageDeleted,
            imageInserted,

    articleUpdated,
            articleDeleted,
            articleInserted,

    productUpdated,
            productDeleted,
            productInserted,

    countriesDeleted,
            countriesInserted,

    contentAttributeUpdated,
            contentAttributeDeleted,
            contentAttributeInserted;

    /**
     * Maps each tree section id to its scaled ord. It is filled from the tree before any content
     * item is read, so a child can add its parent's offset.
     */
    private Map<Integer, Integer> parentArticles;


    /**
     * Multiplier for section sort values. A section with sort 3 gets ord 3000, and an item with
     * sort 7 inside it gets 3007. Items therefore stay grouped after their section when ordered by
     * main_order, as long as item sort values stay below 1000.
     */
    private static final int denormalizationKoeff = 1000;

    /**
     * Only stores the JSON and allocates empty collections; no provider access happens until
     * loadInBackground.
     */
    public ContentListLoader(Context context, JsonElement jsonElement) {
        super(context);
        this.jsonElement = jsonElement;

        parentArticles = new HashMap<>();

        movieUpdated = new ArrayList<>();
        movieDeleted = new ArrayList<>();
        movieInserted = new ArrayList<>();

        imageUpdated = new ArrayList<>();
        imageDeleted = new ArrayList<>();
        imageInserted = new ArrayList<>();

        articleUpdated = new ArrayList<>();
        articleDeleted = new ArrayList<>();
        articleInserted = new ArrayList<>();

        productUpdated = new ArrayList<>();
        productDeleted = new ArrayList<>();
        productInserted = new ArrayList<>();

        countriesDeleted = new ArrayList<>();
        countriesInserted = new ArrayList<>();

        contentAttributeUpdated = new ArrayList<>();
        contentAttributeDeleted = new ArrayList<>();
        contentAttributeInserted = new ArrayList<>();
    }

    private ContentListResult getContentListResult() {

        // Gson fills ContentListResult fields by name and returns null when the element is null or
        // JSON null, a case the caller checks.
        return new Gson().fromJson(jsonElement, ContentListResult.class);
    }

    @Override
    public Void loadInBackground() {
        // When parsing yields nothing the method returns early, so nothing is queued, stored or
        // invalidated.
        ContentListResult contentListResult = getContentListResult();
        if (contentListResult == null) {
            Logger.e(TAG, "ContentListResult is null !");
            return null;
        }

        // Every stored article id, read once before anything is queued. The insert-or-update
        // choice for sections and content items is made by checking membership in this snapshot.
        final List<Integer> storedArticles = articlesList();

        // Sections must be handled before content so that parentArticles is complete when content
        // items look up their parent.
        if (contentListResult.tree != null) {
            for (TreeItem item : contentListResult.tree) {

                int parentArticleId = item.id;
                int ord = denormalizationKoeff * item.attributes.sort;

                parentArticles.put(parentArticleId, ord);

                // A stored id becomes an update, any other id becomes an insert; either builder
                // may still drop the item because of its type or section type.
                if (storedArticles.contains(parentArticleId)) {
                    addArticleOperation(item, ord);
                } else {
                    addArticleValues(item, ord);
                }
            }
        }

        if (contentListResult.content != null) {
            for (ContentItem item : contentListResult.content) {
                int articleId = item.id;
                // A content item's ord is its own sort plus its parent's scaled ord when the
                // parent is a section from this response. Sort 7 under a section with sort 3 gives
                // 3007; under an unknown parent it stays 7.
                int ord = item.attributes.sort;

                if (parentArticles.containsKey(item.parent)) {
                    ord += parentArticles.get(item.parent);
                }

                if (storedArticles.contains(item.id)) {
                    addArticleOperation(item, ord);
                } else {
                    addArticleValues(item, ord);
                }

                // resources.screen is read as an array of [imageId, version] pairs; any entry that
                // is not an array, or has fewer than two elements, is skipped.
                if (item.resources.isJsonObject()) {
                    JsonObject resources = item.resources.getAsJsonObject();

                    JsonElement screens = resources.get("screen");

                    if (screens != null && screens.isJsonArray()) {

                        JsonArray screenArray = screens.getAsJsonArray();

                        for (int k = 0; k < screenArray.size(); k++) {

                            JsonElement screenElement = screenArray.get(k);

                            if (screenElement.isJsonArray()) {

                                JsonArray screenPair = screenElement.getAsJsonArray();
                                //Check size of the screen pair
                                if (screenPair.size() >= 2) {
                                    // -1 marks a value that could not be read, and the pair is
                                    // only used when both were read as primitives.
                                    int imageId = -1;

                                    JsonElement imageElem = screenPair.get(0);
                                    if (imageElem.isJsonPrimitive()) {
                                        imageId = imageElem.getAsInt();
                                    }

                                    int imageVersion = -1;
                                    JsonElement imageVersionElem = screenPair.get(1);
                                    if (imageVersionElem.isJsonPrimitive()) {
                                        imageVersion = imageVersionElem.getAsInt();
                                    }

                                    if (imageId != -1 && imageVersion != -1) {
                                        // With no stored image for this article and image id, an
                                        // insert is queued. A stored image with a different
                                        // version gets an update that clears its path and sets the
                                        // new version. An equal version queues nothing.
                                        ImageItem storedImage = getImage(item.id, imageId);
                                        ContentProviderOperation operation = null;
                                        if (storedImage == null) {
                                            operation = ContentProviderOperation.newInsert(Image.CONTENT_URI)
                                                    .withValue("article_id", articleId)
                                                    .withValue("image_id", imageId)
                                                    .withValue("version", imageVersion)
                                                    .build();
                                            imageInserted.add(operation);
                                        } else if (storedImage.getImageVersion() != imageVersion) {
                                            String where = "image_id = " + imageId;
                                            operation = ContentProviderOperation.newUpdate(Image.CONTENT_URI)
                                                    .withValue("path", null)
                                                    .withValue("version", imageVersion)
                                                    .withSelection(where, null)
                                                    .build();
                                            imageUpdated.add(operation);
                                            // The old file is removed from storage right away,
                                            // while the row update is only queued and applied at
                                            // the end.
                                            FileStorage.getInstance().removeImage(storedImage.getPath());

                                            Logger.e(TAG, "imageUpdated: " + storedImage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // The movie row uses the article id as its movie_id, and getMovie looks it up by
                // article id.
                if (item.content != null) {

                    ContentVideoItem movie = item.content.movie;
                    ContentVideoItem trailer = item.content.trailer;

                    MovieItem storedMovie = getMovie(item.id);
                    int movieId = item.id;

                    ContentProviderOperation operation = null;
                    // A new movie starts as not downloaded. Attribute rows are inserted for the
                    // movie and trailer descriptions, and addContentAttributeValues skips either
                    // one that is null.
                    if (storedMovie == null) {
                        operation = ContentProviderOperation.newInsert(Movie.CONTENT_URI)
                                .withValue("movie_id", movieId)
                                .withValue("article_id", articleId)
                                .withValue("type", item.type)
                                .withValue("ord", ord)
                                .withValue("status", Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED.ordinal())
                                .build();
                        movieInserted.add(operation);

                        addContentAttributeValues(movieId, movie, ContentAttribute.ContentAttributeType.CONTENT_ATTRIBUTE_TYPE_MOVIE);
                        addContentAttributeValues(movieId, trailer, ContentAttribute.ContentAttributeType.CONTENT_ATTRIBUTE_TYPE_TRAILER);
                    } else {
                        Movie.MovieStatus movieStatus = storedMovie.getStatus();

                        String where = "movie_id = " + movieId;
                        // A stored movie that is downloading keeps its row. One marked downloaded
                        // whose file is gone, or whose path is null, is reset to not downloaded
                        // with a cleared path. Any other status leaves the movie row as it is.
                        if (movieStatus != null && movieStatus.equals(Movie.MovieStatus.MOVIE_STATUS_DOWNLOADING)) {
                            // a movie still downloading is left as it is
                        } else if (movieStatus != null && movieStatus.equals(Movie.MovieStatus.MOVIE_STATUS_DOWNLOADED)) {

                            String moviePath = storedMovie.getPath();
                            // The stored path is the full path DownloadService wrote; getMovie takes
                            // the file name inside the videos folder.
                            boolean isMovieExist = moviePath != null && FileStorage.getInstance().getMovie(new File(moviePath).getName());
                            if (!isMovieExist) {
                                operation = ContentProviderOperation.newUpdate(Movie.CONTENT_URI)
                                        .withValue("status", Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED.ordinal())
                                        .withValue("path", null)
                                        .withSelection(where, null)
                                        .build();
                                movieUpdated.add(operation);
                            }
                        }

                        // Runs for every status, the downloading one included. Only attribute rows
                        // already stored are updated: when the stored movie has no movie or
                        // trailer attribute, addContentAttributeOperation returns without queuing
                        // anything.
                        addContentAttributeOperation(storedMovie.getMovie(), movie, ContentAttribute.ContentAttributeType.CONTENT_ATTRIBUTE_TYPE_MOVIE);
                        addContentAttributeOperation(storedMovie.getTrailer(), trailer, ContentAttribute.ContentAttributeType.CONTENT_ATTRIBUTE_TYPE_TRAILER);
                    }
                }

            }
        }

        // Deleted article ids come from a JSON array; entries that are not primitives are skipped.
        List<Integer> deleted = new ArrayList<>();
        if (contentListResult.deleted != null && contentListResult.deleted.isJsonArray()) {
            JsonArray deletedArray = contentListResult.deleted.getAsJsonArray();
            for (int i = 0; i < deletedArray.size(); i++) {
                JsonElement idElem = deletedArray.get(i);
                if (idElem.isJsonPrimitive()) {
                    int id = idElem.getAsInt();
                    deleted.add(id);
                }
            }
        }

        // For each deleted id this queues deletes of the article, its products (matched on
        // parent_id), its images, its movie and that movie's attribute rows. Image and movie files
        // are removed from storage immediately.
        for (Integer id : deleted) {
            String where = "article_id = " + id;

            ContentProviderOperation operation = ContentProviderOperation.newDelete(Article.CONTENT_URI)
                    .withSelection(where, null)
                    .build();
            articleDeleted.add(operation);

            operation = ContentProviderOperation.newDelete(Product.CONTENT_URI)
                    .withSelection("parent_id = " + id, null)
                    .build();
            productDeleted.add(operation);

            List<ImageItem> images = getImages(id);
            for (ImageItem i : images) {
                FileStorage.getInstance().removeImage(i.getPath());
                operation = ContentProviderOperation.newDelete(Image.CONTENT_URI)
                        .withSelection("article_id = " + i.getArticleId(), null)
                        .build();
                imageDeleted.add(operation);
            }

            MovieItem movie = getMovie(id);
            if (movie != null) {
                int movieId = movie.getMovieId();
                // Storage is keyed by file name, so the stored path is reduced to its name; a null
                // path passes null through.
                FileStorage.getInstance().removeMovie(movie.getPath() == null ? null : new File(movie.getPath()).getName());
                operation = ContentProviderOperation.newDelete(Movie.CONTENT_URI)
                        .withSelection("movie_id = " + movieId, null)
                        .build();
                movieDeleted.add(operation);

                // Both attribute deletes select on movie_id alone, so the first one already
                // matches every attribute row of that movie, trailer included.
                ContentAttributeItem movieContentAttr = movie.getMovie();
                if (movieContentAttr != null) {
                    operation = ContentProviderOperation.newDelete(ContentAttribute.CONTENT_URI)
                            .withSelection("movie_id = " + movieContentAttr.getMovieId(), null)
                            .build();
                    contentAttributeDeleted.add(operation);
                }

                ContentAttributeItem movieTrailer = movie.getTrailer();
                if (movieTrailer != null) {
                    operation = ContentProviderOperation.newDelete(ContentAttribute.CONTENT_URI)
                            .withSelection("movie_id = " + movieTrailer.getMovieId(), null)
                            .build();
                    contentAttributeDeleted.add(operation);
                }
            }

        }

        JsonElement setting = contentListResult.options;
        // The version is saved under lastTimeStamp before the queued operations are applied; apply
        // updates the in-memory preferences at once and writes to disk in the background.
        long lastItemVersion = contentListResult.lastItemVersion;

        Logger.e(TAG, "LASTITEMVERSION: " + lastItemVersion);
        SharedPreferences.Editor preferencesEditor = SharedPreferencesSingleton.getInstance().edit();
        preferencesEditor.putLong("lastTimeStamp", lastItemVersion);
        preferencesEditor.apply();


        // Deletes run before inserts because country rewrites queue a delete and an insert for the
        // same article and country. In the other order the delete would remove the fresh row.
        // Updates run last.
        delete(articleDeleted);
        delete(imageDeleted);
        delete(movieDeleted);
        delete(contentAttributeDeleted);
        delete(productDeleted);
        delete(countriesDeleted);

        insert(articleInserted);
        insert(imageInserted);
        insert(movieInserted);
        insert(contentAttributeInserted);
        insert(productInserted);
        insert(countriesInserted);

        update(articleUpdated);
        update(imageUpdated);
        update(movieUpdated);
        update(contentAttributeUpdated);
        update(productUpdated);

        // invalidate cache
        CacheUtils.getInstance().invalidateAll();

        return null;
    }

    /**
     * Queues one insert per country string, setting both country_id and article_id to the article
     * id; a null list queues nothing.
     */
    private void addCountryValues(int articleId, AttributesInfoItem attributes) {
        List<String> countries = attributes.countries;
        if (countries != null) {
            for (String country : countries) {
                ContentProviderOperation operation = ContentProviderOperation.newInsert(Countries.CONTENT_URI)
                        .withValue("country_id", articleId)
                        .withValue("article_id", articleId)
                        .withValue("country", country)
                        .build();
                countriesInserted.add(operation);
            }
        }
    }

    /**
     * Replaces an article's countries. Each stored name gets a delete matched by article id and
     * name, the name passed as a selection argument, and then the incoming list is inserted. A
     * null incoming list leaves the article with no countries.
     */
    private void addCountryOperation(int articleId, AttributesInfoItem attributes) {
        List<String> storedCountries = getCountries(articleId);

        ContentProviderOperation operation = null;
        for (String country : storedCountries) {
            String where = "article_id = " + articleId + " AND country =?";
            operation = ContentProviderOperation.newDelete(Countries.CONTENT_URI)
                    .withSelection(where, new String[]{country})
                    .build();
            countriesDeleted.add(operation);
        }

        addCountryValues(articleId, attributes);
    }

    /**
     * Queues a product row whose product id and parent id are both the article id and whose status
     * is not bought, once a Google Play id can be read.
     */
    private void addProductValues(int articleId, BaseItem item, PaymentInfoItem paymentInfo, AttributesInfoItem attributes) {

        if (paymentInfo == null) {
            Logger.e(TAG, "addProductValues: paymentInfo is NULL!");
            return;
        }

        // getInappId reads the id field of the googleplay object.
        String inApp = getInappId(paymentInfo.googleplay);

        if (inApp == null) {
            Logger.e(TAG, "addProductValues: inApp is NULL!");
        } else {
            ContentProviderOperation operation = ContentProviderOperation.newInsert(Product.CONTENT_URI)
                    .withValue("product_id", articleId)
                    .withValue("parent_id", articleId)
                    .withValue("inapp", inApp)
                    .withValue("parent_type", item.type)
                    .withValue("status", Product.ProductStatus.PRODUCT_STATUS_NOT_BUYED.ordinal())
                    .build();
            productInserted.add(operation);
        }

    }

    /**
     * Updates the existing product found through getProduct, selected by its product id. The
     * status column is not written, so a stored purchase state is kept.
     */
    private void addProductOperation(int articleId, int productId, BaseItem item, PaymentInfoItem paymentInfo, AttributesInfoItem attributes) {
        if (paymentInfo == null) {
            Logger.e(TAG, "addProductOperation: paymentInfo is NULL");
            return;
        }

        String inApp = getInappId(paymentInfo.googleplay);
        if (inApp == null) {
            Logger.e(TAG, "addProductValues: inApp is NULL!");
        } else {
            String where = "product_id = " + productId;
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(Product.CONTENT_URI)
                    .withValue("parent_id", articleId)
                    .withValue("inapp", inApp)
                    .withValue("parent_type", item.type)
                    .withSelection(where, null)
                    .build();
            productUpdated.add(operation);
        }
    }

    /**
     * Queues an article insert. The puzzle type check and the puzzles/others section check return
     * before the countries, the product and the article itself are queued, so a filtered item
     * leaves no rows at all.
     */
    private void addArticleValues(BaseItem item, int ord) {
        if (item == null) {
            Logger.e(TAG, "addArticleValues: baseItem is NULL");
            return;
        }

        String type = item.type;
        if (type != null && type.equalsIgnoreCase(PUZZLE_TYPE)) {
            Logger.w(TAG, "Don't use type puzzle!");
            return;
        }

        int articleId = item.id;
        // New articles always start with isSelected false; updates reset it to false as well.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Article.CONTENT_URI)
                .withValue("article_id", articleId)
                .withValue("parent_id", item.parent)
                .withValue("description", item.description)
                .withValue("isSelected", false)
                .withValue("main_order", ord)
                .withValue("type", type)
                .withValue("title", item.title);

        AttributesInfoItem attributes = item.attributes;
        if (attributes != null) {
            String section_type = attributes.section_type;
            if (section_type != null && (section_type.equalsIgnoreCase(PUZZLES_SECTION_TYPE)
                    || section_type.equalsIgnoreCase(OTHERS_SECTION_TYPE))) {

                Logger.w(TAG, "Don't use section_type " + section_type);
                return;
            }
            String subscription_type = attributes.subscription_type;
            // ord keeps the raw sort while main_order holds the combined value. For sort 7 under a
            // section with sort 3, ord is 7 and main_order is 3007.
            builder.withValue("isNew", attributes.new_)
                    .withValue("ord", attributes.sort)
                    .withValue("sectionType", section_type)
                    .withValue("subscription_type", subscription_type)
                    .withValue("number", attributes.number)
                    .withValue("android_app_service_id", attributes.android_app_service_id);

            addCountryValues(articleId, attributes);
        }

        PaymentInfoItem paymentInfo = item.paymentInfo;
        if (paymentInfo != null) {
            // isFree and a product row are only set when payment info is present; an item without
            // it gets neither.
            builder.withValue("isFree", paymentInfo.free);

            addProductValues(articleId, item, paymentInfo, attributes);

        }

        ContentProviderOperation operation = builder.build();
        articleInserted.add(operation);
    }

    /**
     * Update counterpart of addArticleValues, selected by article_id. It applies the same filters,
     * so a stored article that is now puzzle typed or in a puzzles/others section is neither
     * updated nor deleted.
     */
    private void addArticleOperation(BaseItem item, int ord) {
        if (item == null) {
            Logger.e(TAG, "addArticleOperation: baseItem is NULL");
            return;
        }

        String type = item.type;
        if (type != null && type.equalsIgnoreCase(PUZZLE_TYPE)) {
            Logger.w(TAG, "Don't use type puzzle!");
            return;
        }

        int articleId = item.id;
        String where = "article_id = " + articleId;
        // article_id is not written here because it is the selection key.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Article.CONTENT_URI)
                .withValue("parent_id", item.parent)
                .withValue("description", item.description)
                .withValue("isSelected", false)
                .withValue("main_order", ord)
                .withValue("type", type)
                .withValue("title", item.title);
        ContentProviderOperation operation;

        AttributesInfoItem attributes = item.attributes;
        if (attributes != null) {
            String section_type = attributes.section_type;
            if (section_type != null && (section_type.equalsIgnoreCase(PUZZLES_SECTION_TYPE)
                    || section_type.equalsIgnoreCase(OTHERS_SECTION_TYPE))) {

                Logger.w(TAG, "Don't use section_type " + section_type);
                return;
            }

            String subscription_type = attributes.subscription_type;
            builder.withValue("isNew", attributes.new_)
                    .withValue("ord", attributes.sort)
                    .withValue("number", attributes.number)
                    .withValue("sectionType", section_type)
                    .withValue("subscription_type", subscription_type)
                    .withValue("android_app_service_id", attributes.android_app_service_id);

            // Stored countries for the article are deleted and the current list inserted, relying
            // on deletes being applied before inserts.
            addCountryOperation(articleId, attributes);
        }

        PaymentInfoItem paymentInfo = item.paymentInfo;
        if (paymentInfo != null) {
            builder.withValue("isFree", paymentInfo.free);

            // The product is inserted when no single stored row matches this article as parent,
            // and updated by its own product id otherwise.
            ProductItem productItem = getProduct(articleId);
            if (productItem == null) {
                addProductValues(articleId, item, paymentInfo, attributes);
            } else {
                addProductOperation(articleId, productItem.getProductId(), item, paymentInfo, attributes);
            }

        }

        operation = builder.withSelection(where, null).build();
        articleUpdated.add(operation);
    }

    /**
     * Queues one attribute row per video kind, typed by the enum ordinal. is_can_online comes from
     * the hls flag and fileSize from the HTTP size; a missing protocols or http object leaves
     * those columns unset.
     */
    private void addContentAttributeValues(int movieId, ContentVideoItem video, ContentAttribute.ContentAttributeType type) {
        if (video == null) {
            Logger.e(TAG, "addContentAttributeValues: contentVideoItem is NULL");
            return;
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContentAttribute.CONTENT_URI)
                .withValue("movie_id", movieId)
                .withValue("duration", video.duration)
                .withValue("version", video.version)
                .withValue("type", type.ordinal());

        ContentVideoProtocolsItem protocols = video.protocols;
        if (protocols != null) {
            builder.withValue("is_can_online", protocols.hls);

            ProtocolHTTP http = protocols.http;
            if (http != null) {
                builder.withValue("fileSize", http.size);
            }
        }

        ContentProviderOperation operation = builder.build();
        contentAttributeInserted.add(operation);
    }

    /**
     * The row is selected by the stored movie id and the stored type's ordinal, and the type
     * column is then written with the ordinal passed in. Nothing is queued when either the stored
     * attribute or the new video is null.
     */
    private void addContentAttributeOperation(ContentAttributeItem storedContentAttribute, ContentVideoItem video, ContentAttribute.ContentAttributeType type) {
        if (storedContentAttribute == null) {
            Logger.e(TAG, "addContentAttributeOperation: contentAttributeItem is NULL");
            return;
        }

        if (video == null) {
            Logger.e(TAG, "addContentAttributeOperation: contentVideoItem is NULL");
            return;
        }

        String where = "movie_id = " + storedContentAttribute.getMovieId() +
                " AND type = " + storedContentAttribute.getType().ordinal();


        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContentAttribute.CONTENT_URI)
                .withValue("duration", video.duration)
                .withValue("version", video.version)
                .withValue("type", type.ordinal());

        ContentVideoProtocolsItem protocols = video.protocols;
        if (protocols != null) {
            builder.withValue("is_can_online", protocols.hls);

            ProtocolHTTP http = protocols.http;
            if (http != null) {
                builder.withValue("fileSize", http.size);
            }
        }

        ContentProviderOperation operation = builder.withSelection(where, null).build();
        contentAttributeUpdated.add(operation);

    }

    /**
     * Returns the googleplay id as a string when it is present and primitive; otherwise the
     * initial default is returned.
     */
    private String getInappId(JsonObject googleplay) {
        String inApp = "";
        if (googleplay != null && googleplay.has("id")) {
            JsonElement id = googleplay.get("id");
            if (id.isJsonPrimitive()) {
                inApp = id.getAsString();
            }
        }

        return inApp;
    }

    /**
     * Reads every stored article id. It is called once per load and serves as the insert-or-update
     * test.
     */
    private List<Integer> articlesList() {
        List<Integer> result = new ArrayList<>();

        String where = "article_id IS NOT NULL";

        Cursor cursor = getContext().getContentResolver().query(Article.CONTENT_URI,
                null, where, null, null);
        while (cursor.moveToNext()) {
            int articleId = cursor.getInt(cursor.getColumnIndex("article_id"));
            result.add(articleId);
        }
        cursor.close();
        return result;
    }

    /**
     * Country names stored for one article, read so addCountryOperation can delete each one.
     */
    private List<String> getCountries(int articleId) {
        List<String> result = new ArrayList<>();

        String where = "article_id = " + articleId;

        Cursor cursor = getContext().getContentResolver().query(Countries.CONTENT_URI,
                null, where, null, null);
        while (cursor.moveToNext()) {
            String country = cursor.getString(cursor.getColumnIndex("country"));
            result.add(country);
        }
        cursor.close();
        return result;
    }

    /**
     * Finds the product whose parent is this article. It returns null both when no row matches and
     * when several do, the latter being logged.
     */
    private ProductItem getProduct(int articleId) {
        ProductItem result = null;

        String where = "parent_id = " + articleId;

        Cursor cursor = getContext().getContentResolver().query(Product.CONTENT_URI,
                null, where, null, null);
        if (cursor.getCount() > 1) {
            Logger.e(TAG, "getProduct return many results. It's error!");
            cursor.close();
            return result;
        }

        if (cursor.moveToNext()) {
            int typeId = cursor.getInt(cursor.getColumnIndex("type"));
            int statusId = cursor.getInt(cursor.getColumnIndex("status"));

            result = new ProductItem();
            result.setProductId(cursor.getInt(cursor.getColumnIndex("product_id")));
            result.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
            result.setInapp(cursor.getString(cursor.getColumnIndex("inapp")));
            result.setInappPrice(cursor.getString(cursor.getColumnIndex("inapp_price")));
            result.setInappPriceText(cursor.getString(cursor.getColumnIndex("inapp_price_text")));
            result.setType(Product.ProductType.getType(typeId));
            result.setStatus(Product.ProductStatus.getStatus(statusId));
        }
        cursor.close();

        return result;
    }

    /**
     * Looks up one image by image and article id, returning null for no match or for several. Only
     * id, article id, path and version are filled from the row.
     */
    protected ImageItem getImage(int articleId, int imageId) {
        ImageItem result = null;

        String where = "image_id = " + imageId +
                " AND article_id = " + articleId;

        Cursor cursor = getContext().getContentResolver().query(Image.CONTENT_URI,
                null, where, null, null);
        if (cursor.getCount() > 1) {
            Logger.e(TAG, "getImage return many results. It's error!");
            cursor.close();
            return result;
        }

        if (cursor.moveToNext()) {
            int storedImageId = cursor.getInt(cursor.getColumnIndex("image_id"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            String path = cursor.getString(cursor.getColumnIndex("path"));

            result = new ImageItem(storedImageId, articleId, null, path, version, 0);
        }
        cursor.close();

        return result;
    }

    /**
     * Reads the movie row for an article, then that movie's attribute rows in a second query. A
     * movie-typed row becomes the movie attribute and any other type becomes the trailer, so when
     * several rows share a kind the last one read wins.
     */
    protected MovieItem getMovie(int articleId) {
        MovieItem movieItem = null;

        String where = "article_id = " + articleId;

        Cursor cursor = getContext().getContentResolver().query(Movie.CONTENT_URI,
                null, where, null, null);
        if (cursor.getCount() > 1) {
            Logger.e(TAG, "getMovie return many results. It's error!");
            cursor.close();
            return movieItem;
        }

        int movieId = -1;

        if (cursor.moveToNext()) {

            movieId = cursor.getInt(cursor.getColumnIndex("movie_id"));
            int statusId = cursor.getInt(cursor.getColumnIndex("status"));

            movieItem = new MovieItem(movieId,
                    cursor.getInt(cursor.getColumnIndex("article_id")),
                    cursor.getInt(cursor.getColumnIndex("ord")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("path")),
                    Movie.MovieStatus.getStatus(statusId)
            );

        }

        cursor.close();

        // With no movie row, null is returned and the attribute query is skipped.
        if (movieItem == null) {
            Logger.d(TAG, "movieItem is null");
            return null;
        }

        String attrs = "movie_id = " + movieId;

        Cursor attributesMovieCursor = getContext().getContentResolver().query(ContentAttribute.CONTENT_URI,
                ContentAttribute.ALL_COLUMNS, attrs, null, null);


        // Each attribute row is matched to the movie id read above, and its stored type ordinal is
        // turned back into the enum.
        while (attributesMovieCursor.moveToNext()) {
            int duration = attributesMovieCursor.getInt(attributesMovieCursor.getColumnIndex("duration"));
            long fileSize = attributesMovieCursor.getLong(attributesMovieCursor.getColumnIndex("fileSize"));
            int isCanOnline = attributesMovieCursor.getInt(attributesMovieCursor.getColumnIndex("is_can_online"));
            int typeId = attributesMovieCursor.getInt(attributesMovieCursor.getColumnIndex("type"));
            int version = attributesMovieCursor.getInt(attributesMovieCursor.getColumnIndex("version"));

            ContentAttributeItem contentAttributeItem = new ContentAttributeItem(movieId,
                    duration,
                    fileSize,
                    isCanOnline,
                    ContentAttribute.ContentAttributeType.attributeType(typeId),
                    version
            );

            if (contentAttributeItem.getType() == ContentAttribute.ContentAttributeType.CONTENT_ATTRIBUTE_TYPE_MOVIE) {
                movieItem.setMovie(contentAttributeItem);
            } else {
                movieItem.setTrailer(contentAttributeItem);
            }

        }
        attributesMovieCursor.close();

        return movieItem;
    }

    /**
     * All images of one article, with only id, article id and path filled. It is used when
     * deleting an article so each cached file can be removed.
     */
    protected List<ImageItem> getImages(int articleId) {
        String where = "article_id = " + articleId;

        Cursor cursor = getContext().getContentResolver().query(Image.CONTENT_URI,
                null, where, null, null);
        List<ImageItem> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem(
                    cursor.getInt(cursor.getColumnIndex("image_id")),
                    cursor.getInt(cursor.getColumnIndex("article_id")),
                    cursor.getString(cursor.getColumnIndex("path"))
            );
            result.add(item);
        }
        cursor.close();

        return result;
    }
}
