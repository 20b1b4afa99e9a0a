// Stand-in for the maker's ParseException.
package com.draleto.common.exceptions;

public class ParseException extends Exception {
}
