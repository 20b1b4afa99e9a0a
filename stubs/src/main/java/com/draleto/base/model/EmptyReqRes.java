// Stand-in for the maker's empty request or response body.
package com.draleto.base.model;

import java.io.Serializable;

public class EmptyReqRes implements Serializable {
}
