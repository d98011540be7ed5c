package com.syvitro.playxpro.object;

/**
 * The "text" part of an assistant fulfillment message (FulfillmentMessages). No caller reads a field.
 */
public class ResultFilfillMessages {
}
