/*
 * Adds no members, so it behaves like ArticleItem, including equality by articleId.
 */
package com.pelvevan.kikoriki.providers.items;

public class FakeArticleItem extends ArticleItem {
}
