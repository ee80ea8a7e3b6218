// Stand-in for the AMap search SDK's place detail; the callers only name the type.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
