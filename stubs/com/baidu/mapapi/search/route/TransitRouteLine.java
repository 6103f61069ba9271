/* Stand-in for the Baidu search SDK's TransitRouteLine: a plain holder of one transit plan's steps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

/** One transit plan. */
public class TransitRouteLine {
	private List<TransitStep> mSteps;

	public List<TransitStep> getAllStep() {
		return mSteps;
	}

	public void setSteps(List<TransitStep> steps) {
		mSteps = steps;
	}

	/** One step: a walk (no vehicle) or a ride. */
	public static class TransitStep {
		private String mInstructions;
		private VehicleInfo mVehicleInfo;

		public String getInstructions() {
			return mInstructions;
		}

		public void setInstructions(String instructions) {
			mInstructions = instructions;
		}

		public VehicleInfo getVehicleInfo() {
			return mVehicleInfo;
		}

		public void setVehicleInfo(VehicleInfo vehicleInfo) {
			mVehicleInfo = vehicleInfo;
		}
	}
}
