/* Stand-in for the Baidu search SDK's TransitRoutePlanOption: a plain holder of the two route ends. */
package com.baidu.mapapi.search.route;

/** What transit route to search. */
public class TransitRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
