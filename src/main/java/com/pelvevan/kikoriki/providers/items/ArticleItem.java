/*
 * Mutable bean for one article with its attached movie, product and image list. Its fields mirror
 * the article table's columns, plus links to the other items. Identity rests on articleId alone:
 * equals and hashCode both use only that field. getSection and setSection are a second pair of
 * accessors for the same sectionType field that getSectionType and setSectionType use.
 */
package com.pelvevan.kikoriki.providers.items;

import java.util.List;

public class ArticleItem {
	private int articleId;
	private int parentArticleId;
	private int order;
	private int number;
	private int mainOrder;
	private String type;
	private String title;
	private String sectionType;
	private String articleDescription;
    /**
     * This is the only field that toString leaves out.
     */
    private String subscription_type;
	private boolean free;
    private boolean isNew;
	private boolean selected;
	private boolean collection;
	/**
	 * movieItem, productItem and imageItems have no defaults and stay null until their setters are
	 * called, so callers must check them before use.
	 */
	private MovieItem movieItem;
     private ProductItem productItem;
	private List<ImageItem> imageItems;
	
	public int getArticleId() {
		return articleId;
	}
	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	public int getParentArticleId() {
		return parentArticleId;
	}
	public void setParentArticleId(int  parentArticleId) {
		this.parentArticleId = parentArticleId;
	}
    public int getMainOrder() {
        return mainOrder;
    }
    public void setMainOrder(int mainOrder) {
        this.mainOrder = mainOrder;
    }
	public String getArticleDescription() {
		return articleDescription;
	}
	public void setArticleDescription(String articleDescription) {
		this.articleDescription = articleDescription;
	}
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSectionType() {
        return sectionType;
    }
    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }
    public String getSubscription_type() {
        return subscription_type;
    }
    public void setSubscription_type(String subscription_type) {
        this.subscription_type = subscription_type;
    }
    /**
     * Reads the same sectionType field as getSectionType, so a value set through either setter is
     * seen by both getters.
     */
    public String getSection() {
		return sectionType;
	}
	public void setSection(String section) {
		sectionType = section;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public ProductItem getProductItem() {
		return productItem;
	}
	public void setProductItem(ProductItem productItem) {
		this.productItem = productItem;
	}
	public MovieItem getMovieItem() {
		return movieItem;
	}
	public void setMovieItem(MovieItem movieItem) {
		this.movieItem = movieItem;
	}
	public List<ImageItem> getImageItems() {
		return imageItems;
	}
	public void setImageItems(List<ImageItem> imageItems) {
		this.imageItems = imageItems;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	/**
	 * The getter is named getIsNew, not isNew; callers must use this name.
	 */
	public boolean getIsNew() {
		return isNew;
	}
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	public boolean isCollection() {
		return collection;
	}
	/**
	 * The setter is named setIsCollection, while the matching getter is isCollection.
	 */
	public void setIsCollection(boolean isCollection) {
		this.collection = isCollection;
	}
    @Override
    public boolean equals(Object o) {
		// The argument is cast without an instanceof check, so it must be a non-null ArticleItem
		// or a subclass such as FakeArticleItem. Two items with the same articleId are equal even
		// when every other field differs.
		ArticleItem af = (ArticleItem)o;
		if(af.getArticleId() == this.articleId)
			return true;
		return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: items with articleId 42 and different titles are equal and both hash to
        // 42, so a HashSet keeps only one of them.
        return articleId;
    }
	@Override
	public String toString() {
		return "ArticleItem{" +
				"articleId=" + articleId +
				", parentArticleId=" + parentArticleId +
				", order=" + order +
				", number=" + number +
				", mainOrder=" + mainOrder +
				", type='" + type + '\'' +
				", title='" + title + '\'' +
				", sectionType='" + sectionType + '\'' +
				", articleDescription='" + articleDescription + '\'' +
				", free=" + free +
				", isNew=" + isNew +
				", selected=" + selected +
				", collection=" + collection +
				", movieItem=" + movieItem +
				", productItem=" + productItem +
				", imageItems=" + imageItems +
				'}';
	}
}
