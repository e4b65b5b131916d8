/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanbevex.lanbevex.net;

public class WebServiceNetBase {

}
