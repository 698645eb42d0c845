package com.dalviza.melribex.metrics;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Supplies an optional {@link Melribex} for metrics events.
 */
public interface MetricsMelribexProvider {

    /**
     * Callers must handle an empty result.
     */
    Optional<Melribex> getMelribex();
}
