package com.google.ads;

/**
 * Stand-in for the old ad SDK's AdRequest, which no registry serves: a request that asks for nothing.
 */
public class AdRequest {
}
