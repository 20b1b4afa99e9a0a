// Stand-in for the maker's HTTP verbs of the transport.
package com.draleto.base.service;

public enum HttpVerb {
	GET, POST, PUT, DELETE
}
