// Stand-in for the maker's request header of the transport.
package com.draleto.base.model;

import java.io.Serializable;

public class BaseRequestHeader implements Serializable {
}
