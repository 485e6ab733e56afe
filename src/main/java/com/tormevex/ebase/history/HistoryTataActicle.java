/*
 * Declares an empty class with no fields or methods.
 */
package com.tormevex.ebase.history;

public class HistoryTataActicle {

}
