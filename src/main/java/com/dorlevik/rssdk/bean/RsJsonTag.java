package com.dorlevik.rssdk.bean;

import java.io.Serializable;

/**
 * Marks a bean that is filled from JSON (Gson). Such beans also travel in Intents and Bundles as
 * Serializable.
 */
public interface RsJsonTag extends Serializable {
}
