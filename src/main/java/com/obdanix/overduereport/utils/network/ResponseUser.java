package com.obdanix.overduereport.utils.network;

/**
 * Answer type of LightNetwork.getUserInfo. Nothing in the app reads its fields.
 */
public class ResponseUser {
}
