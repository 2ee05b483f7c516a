/*
 * Plain holder pairing a category's name with its image URL.
 */
package com.velrilio.jojoran.func;

/**
 * One entry of the catalogue's "Categories" array.
 */
public class Category {
    public String categoryName;
    public String imageUrl;
}
