/*
 * Holds one contentattribute row: the movie it belongs to, its duration, file size, online flag,
 * movie-or-trailer type, order and version. The full constructor sets every field. The shorter one
 * takes the online flag as an int, as it is stored in the INTEGER column, and leaves the id and
 * order unset. The type uses ContentAttribute.ContentAttributeType, which can be built from a
 * stored int with attributeType.
 */
package com.pelvevan.kikoriki.providers.items;

import com.pelvevan.kikoriki.providers.tables.ContentAttribute.ContentAttributeType;

public class ContentAttributeItem {

	private int contentAttributeId;
	private int movieId;
	private int duration;
	private long fileSize;
	/**
	 * Read through isCanOnline and written through setCanOnline.
	 */
	private boolean isCanOnline;
	private ContentAttributeType type;
	private int order;
    private int version;

    public ContentAttributeItem(int contentAttributeId, int movieId, int duration, long fileSize,  boolean isCanOnline, ContentAttributeType type, int order, int version) {
        this.contentAttributeId = contentAttributeId;
        this.movieId = movieId;
        this.duration = duration;
        this.fileSize = fileSize;
        this.isCanOnline = isCanOnline;
        this.type = type;
        this.order = order;
        this.version = version;
	}

    /**
     * contentAttributeId and order are left at 0. The flag is true only for exactly 1, so 0, 2 and
     * -1 all give false.
     */
    public ContentAttributeItem(int movieId, int duration, long fileSize,  int isCanOnline, ContentAttributeType type, int version) {
        this.movieId = movieId;
        this.duration = duration;
        this.fileSize = fileSize;
        this.isCanOnline = isCanOnline == 1;
        this.type = type;
        this.version = version;
    }
	
	public int getContentAttributeId() {
		return contentAttributeId;
	}
	public void setContentAttributeId(int contentAttributeId) {
		this.contentAttributeId = contentAttributeId;
	}
	public int getMovieId() {
		return movieId;
	}
	public void setMovieId(int movieId) {
		this.movieId = movieId;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public boolean isCanOnline() {
		return isCanOnline;
	}
	public void setCanOnline(boolean isCanOnline) {
		this.isCanOnline = isCanOnline;
	}
	public ContentAttributeType getType() {
		return type;
	}
	public void setType(ContentAttributeType type) {
		this.type = type;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
	public String toString() {
        // Gives one line with every field, for logging.
        return "contentAttirbuetId: " + contentAttributeId + " movieId: " + movieId + " duration: " + duration + " filesize: " + fileSize + " isCanOnline: " + isCanOnline + " type: " + type + " order: " + order + " version: " + version;
    }
	

}
