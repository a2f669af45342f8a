/*
 * Immutable value built by HandleXML.parse, where each field is an element's trimmed text, or ""
 * when the item had none of the names looked up, so parsed items never give null. url holds the
 * link element's text, and html holds the chosen content.
 */
package com.valbeza.news;

/**
 * One feed item: its title, link, HTML content, author and publication date as the feed gives them.
 */
public class Item {
    private final String title;
    private final String url;
    private final String html;
    private final String author;
    private final String date;

    public Item(String title, String url, String html, String author, String date) {
        this.title = title;
        this.url = url;
        this.html = html;
        this.author = author;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }

    public String getHTML() {
        return html;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }
}
