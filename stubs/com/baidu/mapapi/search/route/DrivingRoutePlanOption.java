/* Stand-in for the Baidu search SDK's DrivingRoutePlanOption: a plain holder of the two route ends. */
package com.baidu.mapapi.search.route;

/** What driving route to search. */
public class DrivingRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
