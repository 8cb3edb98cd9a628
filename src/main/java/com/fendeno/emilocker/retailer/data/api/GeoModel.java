package com.fendeno.emilocker.retailer.data.api;

/** A state or city of the geo lists; no screen reads its fields yet. */
public class GeoModel {
}
