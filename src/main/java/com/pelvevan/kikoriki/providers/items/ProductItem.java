/*
 * Holds one product's purchase data: its id and parent id, an end time, the in-app id with its
 * price strings, a verify key, the currency code, and the product type and status from Product.
 * isBuyed and isNotBuyed each test status against one ProductStatus constant. Neither is simply
 * the negation of the other.
 */
package com.pelvevan.kikoriki.providers.items;

import com.pelvevan.kikoriki.providers.tables.Product;

public class ProductItem {
	private int productId;
	private int parentId;
	/**
	 * A long, so large millisecond-scale values fit. toString leaves out this field and
	 * currencyCode.
	 */
	private long timeEndMc;
	private String inapp;
	private String inappPrice;
    private String inappPriceText;
    private String verifyKey;
    private String currencyCode;
	private Product.ProductType type;
	private Product.ProductStatus status;
	
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public long getTimeEndMc() {
		return timeEndMc;
	}
	public void setTimeEndMc(long timeEndMc) {
		this.timeEndMc = timeEndMc;
	}
	public String getInapp() {
		return inapp;
	}
	public void setInapp(String inapp) {
		this.inapp = inapp;
	}
	public String getInappPrice() {
		return inappPrice;
	}
	public void setInappPrice(String inappPrice) {
		this.inappPrice = inappPrice;
	}
    public String getInappPriceText() {
        return inappPriceText;
    }
    public void setInappPriceText(String inappPriceText) {
        this.inappPriceText = inappPriceText;
    }
    public String getVerifyKey() {
		return verifyKey;
	}
	public void setVerifyKey(String verifyKey) {
		this.verifyKey = verifyKey;
	}
    public String getCurrencyCode() {
        return currencyCode;
    }
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
    public Product.ProductType getType() {
		return type;
	}
	public void setType(Product.ProductType type) {
		this.type = type;
	}
	public Product.ProductStatus getStatus() {
		return status;
	}
	public void setStatus(Product.ProductStatus status) {
		this.status = status;
	}
	/**
	 * With a null status, both isBuyed and isNotBuyed return false, so an item whose status was
	 * never set counts as neither bought nor not bought.
	 */
	public boolean isBuyed(){
		return (status != null) && status.equals(Product.ProductStatus.PRODUCT_STATUS_BUYED);
	}
	public boolean isNotBuyed(){
		return (status != null) && status.equals(Product.ProductStatus.PRODUCT_STATUS_NOT_BUYED);
	}
	@Override
	public String toString() {
		return "ProductItem{" +
				"productId=" + productId +
				", parentId=" + parentId +
				", inapp='" + inapp + '\'' +
				", inappPrice='" + inappPrice + '\'' +
				", inappPriceText='" + inappPriceText + '\'' +
				", verifyKey='" + verifyKey + '\'' +
				", type=" + type +
				", status=" + status +
				'}';
	}
}
