package com.zoho.creator.customviews.customrecyclerview.interfaces;

/** An entry of a swipe menu, carrying the data of the row it acts on. */
public interface SwipeMenuItem<T> {
    T getData();
}
