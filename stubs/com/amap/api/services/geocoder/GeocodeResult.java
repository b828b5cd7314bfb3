// Stands in for AMap services' GeocodeResult (answer to an address search; this stand-in makes none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
