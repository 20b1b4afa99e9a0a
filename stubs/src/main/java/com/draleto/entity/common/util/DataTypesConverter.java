// Stand-in for the maker's entity repository: conversion of identifier values to bytes.
package com.draleto.entity.common.util;

import com.draleto.entity.repository.api.Exceptions.InvalidIdentifierValueException;

import org.apache.hadoop.hbase.util.Bytes;

public class DataTypesConverter {

	public static byte[] stringToBytes(String value) throws InvalidIdentifierValueException {
		if (value == null) {
			throw new InvalidIdentifierValueException("An identifier value cannot be null");
		}
		return Bytes.toBytes(value);
	}
}
