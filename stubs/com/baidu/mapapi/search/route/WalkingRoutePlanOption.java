/* Stand-in for the Baidu search SDK's WalkingRoutePlanOption: a plain holder of the two route ends. */
package com.baidu.mapapi.search.route;

/** What walking route to search. */
public class WalkingRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public WalkingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
