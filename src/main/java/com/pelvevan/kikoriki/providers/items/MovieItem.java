/*
 * Holds a movie's download record: the owning article, order, URL, local path and download status.
 * It also holds two optional ContentAttributeItem objects, one for the full movie and one for its
 * trailer. The three status helpers test status against one MovieStatus constant each. When status
 * is null, all three return false.
 */
package com.pelvevan.kikoriki.providers.items;

import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.providers.tables.Movie.MovieStatus;

public class MovieItem {
	private int articleId;
	private int order;
	private int movieId;
	private String url;
	private String path;
	private Movie.MovieStatus status;
    /**
     * The movie and trailer are not set by either constructor and stay null until setMovie or
     * setTrailer is called.
     */
    private ContentAttributeItem movie;
    private ContentAttributeItem trailer;
    
    /**
     * Only movieId is set here. status stays null, so isDownloaded, isNotDownload and
     * isDownloading all return false until setStatus is called.
     */
    public MovieItem(int movieId) {
    	this.movieId = movieId;
    }
    
	public int getArticleId() {
		return articleId;
	}
	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getMovieId() {
		return movieId;
	}
	public void setMovieId(int movieId) {
		this.movieId = movieId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Movie.MovieStatus getStatus() {
		return status;
	}
	public void setStatus(Movie.MovieStatus status) {
		this.status = status;
	}

    public ContentAttributeItem getMovie() {
        return movie;
    }

    public void setMovie(ContentAttributeItem movie) {
        this.movie = movie;
    }

    public ContentAttributeItem getTrailer() {
        return trailer;
    }

    public void setTrailer(ContentAttributeItem trailer) {
        this.trailer = trailer;
    }

    public boolean isDownloaded() {
		// Comparing ordinals gives the same result as == on the enum. The null check comes first,
		// so a missing status returns false instead of throwing.
		return ((status != null) && (status.ordinal() == MovieStatus.MOVIE_STATUS_DOWNLOADED.ordinal()));
	}
	
	public boolean isNotDownload() {
		return ((status != null) && (status.ordinal() == MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED.ordinal()));
	}
	
	public boolean isDownloading() {
		return ((status != null) && (status.ordinal() == MovieStatus.MOVIE_STATUS_DOWNLOADING.ordinal()));
	}

	@Override
	public String toString() {
		return "articleId: " + articleId + " movieId: " + movieId + " order: " + order + " url: " + url + " path: " + path + " status: " + status;
	}

	/**
	 * Sets everything except the movie and trailer attributes. super() only calls Object's
	 * constructor.
	 */
	public MovieItem(int movieId, int articleId, int order, String url,
			String path, MovieStatus status) {
		super();
		this.movieId = movieId;
		this.articleId = articleId;
		this.order = order;
		this.url = url;
		this.path = path;
		this.status = status;
	}
	

}
