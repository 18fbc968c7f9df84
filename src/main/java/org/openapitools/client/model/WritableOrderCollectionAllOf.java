package org.openapitools.client.model;

/**
 * A model of the REST API that only JsonUtil's type tables name; nothing in the app reads it.
 */
public class WritableOrderCollectionAllOf {
}
