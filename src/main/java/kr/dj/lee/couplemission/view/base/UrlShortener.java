/*
 * Declares an empty class with no fields or methods.
 */
package kr.dj.lee.couplemission.view.base;

public class UrlShortener {
}
