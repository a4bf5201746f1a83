/*
 * Stand-in for Play services' com.google.android.gms.common.api.Api, written from its callers:
 * the type of LocationServices.API, which RGToDoDetails hands to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

/**
 * An API that a GoogleApiClient connects to.
 */
public final class Api {

	/**
	 * The API's name.
	 */
	private final String name;

	/**
	 * @param name The API's name.
	 */
	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
