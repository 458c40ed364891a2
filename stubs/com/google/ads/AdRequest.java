/*
 * Stand-in for the ad SDK's request class, which no package registry serves. It carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
