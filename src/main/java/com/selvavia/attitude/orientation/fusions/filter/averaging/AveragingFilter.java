package com.selvavia.attitude.orientation.fusions.filter.averaging;

import com.selvavia.attitude.orientation.fusions.filter.BaseFilter;

/**
 * A filter that smooths samples by averaging, taken by LinearAccelerationAveraging.
 */
public abstract class AveragingFilter extends BaseFilter {
}
