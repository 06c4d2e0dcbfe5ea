/*
 * Holds order status strings for case-insensitive comparison with the status of broker orders,
 * plus the subset that the order lookups treat as still open.
 */
package demo.automation.trade.actions;

import java.util.ArrayList;

public class OrderStatuses {

	public static final String orderComplete = "COMPLETE";
	public static final String orderRejected = "REJECTED";
	public static final String orderCancelled = "CANCELLED";
	public static final String orderOpen = "OPEN";
	public static final String orderRequestReceived = "PUT ORDER REQUEST RECEIVED";
	public static final String orderValidationPending = "VALIDATION PENDING";
	public static final String orderModifyPending = "MODIFY PENDING";
	public static final String orderModifyValPending = "MODIFY VALIDATION PENDING";
	public static final String orderCancelPending = "CANCEL PENDING";
	public static final String orderAfterMrktReqReceived = "AFTER MARKET ORDER REQ RECEIVED";
	public static final String orderTriggerPending = "TRIGGER PENDING";
	public static final String orderModified = "MODIFIED";
	
	
	/**
	 * Builds a new list on every call holding only MODIFIED and TRIGGER PENDING, so a caller may
	 * change its copy without affecting others.
	 */
	public static ArrayList<String> getOpenOrderNames() {
		ArrayList<String> validOrders = new ArrayList<>();
		validOrders.add(OrderStatuses.orderModified);
		validOrders.add(OrderStatuses.orderTriggerPending);
		
		return validOrders;
	}
	
}
