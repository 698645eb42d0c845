/*
 * Package-private final implementation of CustomDimension.Builder.ValueProducer that declares no
 * members.
 */
package com.dalviza.melribex.util;

import com.dalviza.melribex.tracking.CustomDimension;

final class TrackingValueProducerOne implements CustomDimension.Builder.ValueProducer {
  }
