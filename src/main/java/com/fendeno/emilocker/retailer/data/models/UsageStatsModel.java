package com.fendeno.emilocker.retailer.data.models;

/** Answer of an Api call whose fields no screen reads yet. */
public class UsageStatsModel {
}
