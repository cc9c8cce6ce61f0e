/*
 * Empty public class with no fields, methods or declared supertype.
 */
package com.calnelor.redian.model.base;

public class YKTask {

}
