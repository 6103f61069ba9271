/* Stand-in for the Baidu search SDK's TransitRouteLine: a plain holder of one route (metres, seconds, ends, taxi estimate, steps). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.TaxiInfo;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

/** One transit route. */
public class TransitRouteLine extends RouteLine {
	private TaxiInfo mTaxiInfo;

	public TaxiInfo getTaxitInfo() {
		return mTaxiInfo;
	}

	public void setTaxitInfo(TaxiInfo taxiInfo) {
		mTaxiInfo = taxiInfo;
	}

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
