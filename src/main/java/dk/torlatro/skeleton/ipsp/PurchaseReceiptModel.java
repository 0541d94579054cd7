/*
 * Tracks one receipt's redeem attempt as a small state machine. startRedeemReceiptTask builds a
 * server job, queues it and enters PENDING. Each update call moves at most one step: from PENDING
 * to RUNNING once the task has started, and from RUNNING to success or failure once it finishes.
 */
package dk.torlatro.skeleton.ipsp;

import com.ea.nimble.Log.Helper;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.server.RedeemReceiptJob;

public class PurchaseReceiptModel {

	/**
	 * The states are consecutive integers in lifecycle order, which isStarted depends on.
	 */
	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_PENDING = STATE_NOT_STARTED+1;
	public static final int STATE_RUNNING = STATE_PENDING+1;
	public static final int STATE_DONE_SUCCESS = STATE_RUNNING+1;
	public static final int STATE_DONE_FAILED = STATE_DONE_SUCCESS+1;
	
	public PurchaseReceiptData data;

	private int state = STATE_NOT_STARTED;
	private AsyncTask2 redeemTask;
	private RedeemReceiptJob redeemRequest;

	public PurchaseReceiptModel(PurchaseReceiptData inData) {
		data = inData;
		state = STATE_NOT_STARTED;
	}

	public boolean isDone() {
		return (state == STATE_DONE_FAILED  || state == STATE_DONE_SUCCESS );
	}

	public boolean isStarted() {
		// True for PENDING, RUNNING and both done states.
		return state > STATE_NOT_STARTED;
	}

	public void resetRedeemReceiptTask() {
		state = STATE_NOT_STARTED;
		redeemTask = null;
		redeemRequest = null;
	}

	public AsyncTask2 startRedeemReceiptTask() {
		Helper.LOGDS("PMiPSP", "Purchased Item SellID : " + data.sellID);
		// A fresh job is built on every start using the current auth state, so a retry after reset
		// does not reuse the earlier request.
		redeemRequest = new RedeemReceiptJob(NetworkMessageManager.getAuthState(), data.sellID, data.isFree, data.receiptData, data.receiptSig);
		state = STATE_PENDING;
		redeemTask = new AsyncTask2();
		redeemTask.setJob(redeemRequest);
		NetworkMessageManager.enqueue("RedeemReciept",redeemTask, redeemRequest, false, true);
		return redeemTask;
	}

	public void update() {
		switch (state) {
		case STATE_NOT_STARTED:
			break;

		case STATE_PENDING:
			if (redeemTask.isStarted()) {
				state = STATE_RUNNING;
			}
			break;

		case STATE_RUNNING:
			if (redeemTask.isFinished()) {
				if (redeemTask.isSuccessful()) {
					state = STATE_DONE_SUCCESS;
				} else {
					state = STATE_DONE_FAILED;
				}
			}
			break;
		}
	}

	public boolean wasSuccess() {
		return state == STATE_DONE_SUCCESS;
	}
}
