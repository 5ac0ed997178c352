/*
 * Connects in-app billing through IabHelper to the engine's native callbacks, translating between
 * the product names the engine uses and store sku ids through skuNameTable. A product refresh
 * builds one MicroTransOnConsumerFinishedListener per known sku in mSkuTable and queries the store
 * in batches of up to 20. It consumes any owned purchase whose payload matches, and once every
 * batch is done, update() reports the collected details to the engine. A purchase launches the
 * billing flow, keeps the receipt returned in onActivityResult, consumes the item and records the
 * outcome through firePurchaseDone. Both flows share the single mState field, which update() polls
 * to deliver results, and Init must run first because it creates the helper and the name table.
 */
package lanvilia.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.swrve.sdk.SwrveInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lanvilia.IMicroTransaction;
import lanvilia.google.util.IabHelper;
import lanvilia.google.util.IabResult;
import lanvilia.google.util.Inventory;
import lanvilia.google.util.Purchase;
import lanvilia.google.util.SkuDetails;

public class MicroTransactionAndroid implements IMicroTransaction {

	/**
	 * Keys are store sku ids and values are the names the engine uses. A lookup from an engine
	 * name to a sku scans the values one by one. The table is null until Init runs.
	 */
	private Hashtable<String, String> skuNameTable;

	protected static final String TAG = "MicroTransactionAndroid";

	/**
	 * Key passed to IabHelper when Init creates it.
	 */
	private String base64EncodedPulicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Developer payload sent with every purchase; verifyDeveloperPayload accepts only purchases
	 * whose payload matches this string exactly.
	 */
	private String payload = "ImmortalsPayLoad";
	private IabHelper mHelper;
	private String[] unavailableSkus;
	/**
	 * Flat list handed to the engine, holding six strings per sku: engine name, title,
	 * description, price, type and local cost.
	 */
	private String[] availableSkus;

	/**
	 * Per-refresh state keyed by store sku; each value is a MicroTransOnConsumerFinishedListener
	 * that collects that sku's details and result. refreshProductList fills it and update() clears
	 * it after reporting.
	 */
	private Hashtable<String, IabHelper.OnConsumeFinishedListener> mSkuTable = new Hashtable<String, IabHelper.OnConsumeFinishedListener>();
	/**
	 * Shared by the query and purchase flows; callbacks move it to a *_DONE state and update()
	 * acts on that.
	 */
	private EQueryState mState;
	private boolean mIsQuerySuccess;
	/**
	 * Result array given to the engine when a purchase completes; firePurchaseDone always
	 * overwrites element 0 with purchaseSku.
	 */
	private String[] purchaseResult;
	private Boolean isPurchaseSuccess;
	private String purchaseSku;
	private String remappedSku;
	/**
	 * Store skus to query, aligned by index with the last product list; a name with no known sku
	 * leaves its slot null.
	 */
	private String[] queryProductList;
	/**
	 * Exclusive end index of the last batch sent; 0 means no batch has been sent yet, and
	 * queryProductList.length means every batch has gone out.
	 */
	private int lastQueryEnd;

	private Activity activity;

	/**
	 * Request code passed to launchPurchaseFlow.
	 */
	private static final int RC_REQUEST = 201245523;

	public MicroTransactionAndroid() {
		mState = EQueryState.QUERY_IDLE;
		mIsQuerySuccess = true;
		purchaseResult = null;
		isPurchaseSuccess = false;
		purchaseSku = "";
		remappedSku = "";
		queryProductList = null;
		lastQueryEnd = 0;
	}

	/**
	 * Returns the sku unchanged, so skuNameTable lookups made through it use the raw store id.
	 */
	public String getSafeString(String sku) {
		String result = sku;
		return result;
	}

	/**
	 * Owned purchases found by the latest inventory batch, consumed together in one consumeAsync
	 * call.
	 */
	private List<Purchase> mConsumePurchaseQueue = new ArrayList<Purchase>();
	protected int mCurrentConsuming;

	/**
	 * Receipt data and signature from the last successful activity result; they are appended to a
	 * successful purchase result and passed to the Swrve report.
	 */
	private String purchaseData = "";
	private String dataSignature = "";

	/**
	 * Handles each inventory batch by walking every sku in mSkuTable, not only the skus in this
	 * batch, and copying details where the inventory has them.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// On failure, the listeners and mState keep their current values.
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}
			Log.d(TAG, "Query inventory was successful.");

			// IAP has queried, let' store and consume all.
			mConsumePurchaseQueue.clear();
			mCurrentConsuming = 0;
			Set<String> keySet = mSkuTable.keySet();
			for (String key : keySet) {
				Purchase pur = inventory.getPurchase(key);
				SkuDetails sku = inventory.getSkuDetails(key);
				IabHelper.OnConsumeFinishedListener listener = mSkuTable.get(key);
				MicroTransOnConsumerFinishedListener mListener = (MicroTransOnConsumerFinishedListener) listener;

				if (sku != null) {
					mListener.mPurchase = pur;
					mListener.mTitle = sku.getDescription();
					mListener.mDescription = sku.getDescription();
					mListener.mPrice = sku.getPrice();
					mListener.mType = sku.getType();
					mListener.mLocalCost = sku.getLocalCost();
				}

				// A sku is settled without consuming when it is not owned, has no details, or
				// carries a different payload. For example, an owned sku with another payload is
				// marked done with mResult true and is not consumed.
				if (pur == null || sku == null
						|| !verifyDeveloperPayload(pur)) {
					// If sku has not been purchased yet, finish this query
					// after lastQuery is successful
					mListener.mResult = true;
					mListener.mIsPurchased = false;
					mListener.mState = EQueryState.QUERY_DONE;
					continue;
				}

				Log.d(TAG, "We have " + key + " Consuming it.");
				mConsumePurchaseQueue.add(pur);
			}

			// With nothing owned, the batch finishes here; otherwise QUERY_DONE waits for
			// mConsumeMultiFinishedListener.
			if (!mConsumePurchaseQueue.isEmpty()) {
				// Start consuming
				mHelper.consumeAsync(mConsumePurchaseQueue,
						mConsumeMultiFinishedListener);
			} else {
				// IAP query has finished, move to next: done
				mState = EQueryState.QUERY_DONE;
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * Pairs consume results with purchases by index and finds each listener through the purchase's
	 * sku.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {

			for (int i = 0; i < results.size(); i++) {
				IabResult res = results.get(i);
				Purchase pur = purchases.get(i);

				IabHelper.OnConsumeFinishedListener listener = mSkuTable
						.get(pur.getSku());
				MicroTransOnConsumerFinishedListener mListener = (MicroTransOnConsumerFinishedListener) listener;

				// A failed consume sets that sku's mResult to false, which later makes update()
				// report the whole refresh as failed.
				if (res.isSuccess()) {
					mListener.mResult = true;
					mListener.mIsPurchased = false;
				} else {
					Log.d(TAG, "Error while consuming: " + res);
					mListener.mResult = false;
				}

				mListener.mState = EQueryState.QUERY_DONE;
			}

			// Set only after every listener is updated, so update() reads complete results.
			mState = EQueryState.QUERY_DONE;
		}
	};

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		boolean result = false;
		// Exact string comparison against the payload that BeginPurchase sends.
		if (payload.contentEquals(this.payload)) {
			Log.d(TAG, "verified purchase");
			result = true;
		} else
			Log.d(TAG, "Could NOT verify purchase");
		return result;
	}

	/**
	 * Receives the outcome of launchPurchaseFlow after the helper processes the activity result.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if (result.isFailure()) {
				// Failures give a two-element result whose second entry is the error text, or
				// USERCANCELD when the user cancelled. firePurchaseDone later replaces the FAILURE
				// tag in element 0.
				String[] strResult = { "FAILURE", "Error purchasing " + result };
				if (result.isCanceled())
					strResult[1] = "USERCANCELD";

				Log.d(TAG, "Error purchasing: " + result);

				firePurchaseDone(false, strResult);
				return;
			}

			else if (!verifyDeveloperPayload(purchase)) {
				// A purchase whose payload does not match is reported as FAILUREOFVERIFY and is
				// not consumed.
				String[] strResult = { "FAILUREOFVERIFY",
						"Error purchasing. Authenticity verification failed." };
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");
				firePurchaseDone(false, strResult);
				return;
			}

			// The purchase is consumed right away; its new listener starts in PURCHASE_BUSY so the
			// callback reports a purchase instead of a query result.
			Log.d(TAG, "Purchase successful.");

			// asynchronous.
			mHelper.consumeAsync(purchase,
					new MicroTransOnConsumerFinishedListener(purchase.getSku(),
							EQueryState.PURCHASE_BUSY));
		}
	};

	/**
	 * Serves two roles. As a per-sku record in mSkuTable, it holds the details and result that
	 * update() reads. As a consume callback, it is created in PURCHASE_BUSY to finish a purchase.
	 */
	class MicroTransOnConsumerFinishedListener implements
			IabHelper.OnConsumeFinishedListener {
		public Purchase mPurchase;
		public String mSku;
		public EQueryState mState;
		public String mTitle;
		public String mDescription;
		public String mPrice;
		public String mType;
		public String mLocalCost;
		public boolean mResult;
		public boolean mIsPurchased;

		public MicroTransOnConsumerFinishedListener(String sku, EQueryState state) {
			mSku = sku;
			mState = state;
			mResult = false;
			mIsPurchased = false;
		}

		/**
		 * Runs when a single consume ends and moves this listener to a done state.
		 */
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (!result.isSuccess()) {
				Log.d(TAG, "Error while consuming: " + result);
			}

			Log.d(TAG, "End consumption flow.");

			// A purchase is reported as successful whatever the consume result was; the result
			// holds the engine name and purchase token, which firePurchaseDone widens.
			if (mState == EQueryState.PURCHASE_BUSY) {
				String[] strResult = { skuNameTable.get(getSafeString(mSku)),
						purchase.getToken() };

				mState = EQueryState.PURCHASE_DONE;
				firePurchaseDone(true, strResult);
			} else {
				mState = EQueryState.QUERY_DONE;
			}

			mResult = result.isSuccess();
			if (mResult) {
				mIsPurchased = false;
			}
		}
	};

	/**
	 * Builds the sku table, clears old listeners and starts asynchronous helper setup.
	 */
	@Override
	public void Init(Activity act) {
		skuNameTable = new Hashtable<String, String>();
		skuNameTable.put("com.wb.wwe.brawler2014.immortalcredits_1",
				"com.wb.WWE.Brawler2014.ImmortalCredits_1");
		skuNameTable.put("com.wb.wwe.brawler2014.immortalcredits_2",
				"com.wb.WWE.Brawler2014.ImmortalCredits_2");
		skuNameTable.put("com.wb.wwe.brawler2014.immortalcredits_3",
				"com.wb.WWE.Brawler2014.ImmortalCredits_3");
		skuNameTable.put("com.wb.wwe.brawler2014.immortalcredits_4",
				"com.wb.WWE.Brawler2014.ImmortalCredits_4");
		skuNameTable.put("com.wb.wwe.brawler2014.immortalcredits_5",
				"com.wb.WWE.Brawler2014.ImmortalCredits_5");
		skuNameTable.put("com.wb.wwe.brawler2014.immortalcredits_6",
				"com.wb.WWE.Brawler2014.ImmortalCredits_6");
		skuNameTable.put("com.wb.wwe.brawler2014.stamina_1",
				"com.wb.WWE.Brawler2014.Stamina_1");
		skuNameTable.put("com.wb.wwe.brawler2014.stamina_2",
				"com.wb.WWE.Brawler2014.Stamina_2");
		skuNameTable.put("com.wb.wwe.brawler2014.stamina_3",
				"com.wb.WWE.Brawler2014.Stamina_3");
		skuNameTable.put("com.wb.wwe.brawler2014.stamina_4",
				"com.wb.WWE.Brawler2014.Stamina_4");
		skuNameTable.put("com.wb.wwe.brawler2014.stamina_5",
				"com.wb.WWE.Brawler2014.Stamina_5");
		skuNameTable.put("com.wb.wwe.brawler2014.stamina_6",
				"com.wb.WWE.Brawler2014.Stamina_6");
		skuNameTable.put("com.wb.wwe.brawler2014.starterpack",
				"com.wb.WWE.Brawler2014.StarterPack");
		skuNameTable.put("com.wb.wwe.brawler2014.deanambrosepack",
				"com.wb.WWE.Brawler2014.DeanAmbrosePack");
		skuNameTable.put("com.wb.wwe.brawler2014.stephaniepack",
				"com.wb.WWE.Brawler2014.StephaniePack");
		skuNameTable.put("com.wb.wwe.brawler2014.braywyattpack",
				"com.wb.WWE.Brawler2014.BrayWyattPack");
		skuNameTable.put("com.wb.wwe.brawler2014.hoganpack",
				"com.wb.WWE.Brawler2014.HoganPack");
		skuNameTable.put("com.wb.wwe.brawler2014.starterpack2",
				"com.wb.WWE.Brawler2014.StarterPack2");
		skuNameTable.put("com.wb.wwe.brawler2014.starterpack3",
				"com.wb.WWE.Brawler2014.StarterPack3");
		skuNameTable.put("com.wb.wwe.brawler2014.starterpack4",
				"com.wb.WWE.Brawler2014.StarterPack4");
		skuNameTable.put("com.wb.wwe.brawler2014.starterpack5",
				"com.wb.WWE.Brawler2014.StarterPack5");
		skuNameTable.put("com.wb.wwe.brawler2014.sethrollinspack",
				"com.wb.WWE.Brawler2014.SethRollinsPack");
		skuNameTable.put("com.wb.wwe.brawler2014.batistapack",
				"com.wb.WWE.Brawler2014.BatistaPack");
		skuNameTable.put("com.wb.wwe.brawler2014.rockpack",
				"com.wb.WWE.Brawler2014.RockPack");
		skuNameTable.put("com.wb.wwe.brawler2014.johnnycagepack",
				"com.wb.WWE.Brawler2014.JohnnyCagePack");
		skuNameTable.put("com.wb.wwe.brawler2014.rusevpack",
				"com.wb.WWE.Brawler2014.RusevPack");
		skuNameTable.put("com.wb.wwe.brawler2014.stingpack",
				"com.wb.WWE.Brawler2014.StingPack");
		skuNameTable.put("com.wb.wwe.brawler2014.starterpack6",
				"com.wb.WWE.Brawler2014.StarterPack6");
		skuNameTable.put("com.wb.wwe.brawler2014.kanepack",
				"com.wb.WWE.Brawler2014.KanePack");
		skuNameTable.put("com.wb.wwe.brawler2014.brethartpack",
				"com.wb.WWE.Brawler2014.BretHartPack");
		skuNameTable.put("com.wb.wwe.brawler2014.bellapack",
				"com.wb.WWE.Brawler2014.BellaPack");
		skuNameTable.put("com.wb.wwe.brawler2014.bigepack",
				"com.wb.WWE.Brawler2014.BigEPack");
		skuNameTable.put("com.wb.wwe.brawler2014.bigshowpack",
				"com.wb.WWE.Brawler2014.BigShowPack");
		skuNameTable.put("com.wb.wwe.brawler2014.bigshowpack",
				"com.wb.WWE.Brawler2014.BigShowPack");
		skuNameTable.put("com.wb.wwe.brawler2014.brocklesnarpack",
				"com.wb.WWE.Brawler2014.BrockLesnarPack");
		skuNameTable.put("com.wb.wwe.brawler2014.danielbryanpack",
				"com.wb.WWE.Brawler2014.DanielBryanPack");
		skuNameTable.put("com.wb.wwe.brawler2014.johncenapack",
				"com.wb.WWE.Brawler2014.JohnCenaPack");
		skuNameTable.put("com.wb.wwe.brawler2014.machomanpack",
				"com.wb.WWE.Brawler2014.MachoManPack");
		skuNameTable.put("com.wb.wwe.brawler2014.paigepack",
				"com.wb.WWE.Brawler2014.PaigePack");
		skuNameTable.put("com.wb.wwe.brawler2014.randyortonpack",
				"com.wb.WWE.Brawler2014.RandyOrtonPack");
		skuNameTable.put("com.wb.wwe.brawler2014.romanreignspack",
				"com.wb.WWE.Brawler2014.RomanReignsPack");
		skuNameTable.put("com.wb.wwe.brawler2014.sheamuspack",
				"com.wb.WWE.Brawler2014.SheamusPack");
		skuNameTable.put("com.wb.wwe.brawler2014.stonecoldpack",
				"com.wb.WWE.Brawler2014.StoneColdPack");
		skuNameTable.put("com.wb.wwe.brawler2014.triplehpack",
				"com.wb.WWE.Brawler2014.TripleHPack");
		skuNameTable.put("com.wb.wwe.brawler2014.trishstratuspack",
				"com.wb.WWE.Brawler2014.TrishStratusPack");
		skuNameTable.put("com.wb.wwe.brawler2014.ultimatewarriorpack",
				"com.wb.WWE.Brawler2014.UltimateWarriorPack");
		skuNameTable.put("com.wb.wwe.brawler2014.undertakerpack",
				"com.wb.WWE.Brawler2014.UndertakerPack");
		skuNameTable.put("com.wb.wwe.brawler2014.platinum_1",
				"com.wb.WWE.Brawler2014.Platinum_1");
		skuNameTable.put("com.wb.wwe.brawler2014.platinum_2",
				"com.wb.WWE.Brawler2014.Platinum_2");
		skuNameTable.put("com.wb.wwe.brawler2014.platinum_3",
				"com.wb.WWE.Brawler2014.Platinum_3");
		skuNameTable.put("com.wb.wwe.brawler2014.platinum_4",
				"com.wb.WWE.Brawler2014.Platinum_4");
		skuNameTable.put("com.wb.wwe.brawler2014.raidenpack",
				"com.wb.WWE.Brawler2014.RaidenPack");
		activity = act;
		// Removes per-sku listeners left from an earlier session.
		mSkuTable.clear();
		mHelper = new IabHelper(act, base64EncodedPulicKey);
		mHelper.enableDebugLogging(true);
		// A failed setup is only logged; the engine hears that billing is ready only when setup
		// succeeds.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
					return;
				}
				UE3JavaApp.NativeCallback_MicroTransactionOnInit();
			}
		});
	}

	/**
	 * Turns engine names into store skus, creates a listener for each one, and sends the first
	 * batch.
	 */
	@Override
	public void refreshProductList(String[] productList) {
		String sku;

		// An empty list changes nothing and leaves any earlier query state in place.
		if (productList.length > 0) {
			mIsQuerySuccess = true;
			queryProductList = new String[productList.length];
			MicroTransOnConsumerFinishedListener listener = null;

			Log.d(TAG,
					"Called refreshProductList - Rebuilding the skuTable");

			for (int i = 0; i < productList.length; i++) {
				sku = null;

				// Crucify the array of keys to get the sku.
				for (Map.Entry<String, String> entry : skuNameTable.entrySet()) {
					// Reverse lookup by value. An engine name missing from the table leaves sku
					// null, so its slot in queryProductList stays null.
					if (productList[i].equals(entry.getValue())) {
						// sku really is the key
						sku = entry.getKey();
						break;
					}
				}

				if (sku == null) {
					continue;
				}

				queryProductList[i] = sku;

				listener = new MicroTransOnConsumerFinishedListener(sku,
						EQueryState.QUERY_BUSY);
				// Replaces any earlier listener for the same sku; listeners for other skus stay in
				// the table until update() clears it.
				mSkuTable.put(sku, listener);
			}

			// Restarts batching at the first entry.
			lastQueryEnd = 0;
			queryForProducts();
		}
	}

	/**
	 * Sends the next batch of up to 20 skus, starting at lastQueryEnd; it returns at once when
	 * nothing is left.
	 */
	public void queryForProducts() {
		if (queryProductList == null || queryProductList.length <= 0
				|| lastQueryEnd >= queryProductList.length) {
			return; // nothing to query
		}

		// Set before the posted task runs, so update() does not start another batch in the
		// meantime.
		mState = EQueryState.QUERY_BUSY;

		// The batch bounds are computed inside the UI-thread task, and the helper call is made
		// there too.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Calling queryForProducts with a product list of size " + queryProductList.length + " that ended at index " + lastQueryEnd);
				List<String> queriedSkus = new ArrayList<String>();
				int startIndex = 0;

				if (lastQueryEnd > 0) {
					startIndex = lastQueryEnd;
				}
				// Example with 45 entries: the batches cover 0 to 20, then 20 to 40, then 40 to
				// 45, because 40 + 20 exceeds 45. After the last batch, lastQueryEnd equals the
				// length.
				if (startIndex + 20 > queryProductList.length) {
					lastQueryEnd = queryProductList.length;
				} else {
					lastQueryEnd = startIndex + 20;
				}
				setLastQueryEndIndex(lastQueryEnd);

				Log.d(TAG, "queryForProducts startIndex=" + startIndex + " and lastQueryEnd=" + lastQueryEnd);
				// Null slots are skipped, so a batch can carry fewer than 20 skus.
				for (int i = startIndex; i < lastQueryEnd; i++) {
					if (queryProductList[i] != null) {
						queriedSkus.add(queryProductList[i]);
					}
				}

				mHelper.queryInventoryAsync(true, queriedSkus,
						mGotInventoryListener);
			}
		});
	}
	
	/**
	 * Logs and stores the new batch end, overwriting what queryForProducts already set.
	 */
	public void setLastQueryEndIndex(int newIndex) {
		Log.d(TAG, "setLastQueryEndIndex with newIndex=" + newIndex + " and old lastQueryEnd=" + lastQueryEnd);
		this.lastQueryEnd = newIndex;
	}

	@Override
	public boolean RestorePreviousPurchases() {
		return false;
	}

	@Override
	public boolean IsAllowedToMakePurchased() {
		// Always returns false.
		return false;
	}

	/**
	 * Maps the engine name to a store sku, resets the purchase state and launches the billing
	 * flow; the result arrives later through onActivityResult.
	 */
	@Override
	public String BeginPurchase(String sku) {
		isPurchaseSuccess = false;
		purchaseSku = sku;
		mState = EQueryState.PURCHASE_IDLE;

		// Falls back to the given string when no value matches, so a store sku passed directly is
		// used as it is.
		remappedSku = sku;
		// Crucify the array of keys to get the sku.
		for (Map.Entry<String, String> entry : skuNameTable.entrySet()) {
			if (sku.equals(entry.getValue())) {
				// sku really is the key
				remappedSku = entry.getKey();
				break;
			}
		}

		// verifyDeveloperPayload later checks the payload sent here.
		mHelper.launchPurchaseFlow(this.activity, remappedSku,
				"inapp", RC_REQUEST, mPurchaseFinishedListener,
				payload);

		// Returns the name as given, not the remapped sku.
		return sku;
	}

	@Override
	public void setCurrentUser(String gamerTag) {
		// Do nothing!!
	}

	/**
	 * Always returns null; setCurrentUser stores nothing.
	 */
	@Override
	public String getCurrentUser() {
		// Do nothing!!
		return null;
	}

	/**
	 * Polled state machine in which only QUERY_DONE and PURCHASE_DONE do work; the busy and idle
	 * states wait for callbacks.
	 */
	@Override
	public void update() {
		switch (mState) {
		case QUERY_BUSY:
			break;
		case QUERY_IDLE:
			break;
		case QUERY_DONE: {
			Log.d(TAG, "IAP in the QUERY_DONE state");
			// When batches remain, it goes back to idle and sends the next one.
			if (queryProductList != null && queryProductList.length > 0
					&& lastQueryEnd < queryProductList.length) {
				// Make another query
				mState = EQueryState.QUERY_IDLE;
				queryForProducts();
			} else {
				Log.d(TAG, "Success: All IAP products are queried!");
				mIsQuerySuccess = true;

				mState = EQueryState.QUERY_IDLE;

				// Sorting gives the engine an order that does not depend on the hash table.
				String[] keys = new String[mSkuTable.keySet().size()];
				keys = mSkuTable.keySet().toArray(keys);
				Arrays.sort(keys);

				List<String> availables = new ArrayList<String>();
				for (String key : keys) {
					IabHelper.OnConsumeFinishedListener listener = mSkuTable.get(key);

					MicroTransOnConsumerFinishedListener mListener = (MicroTransOnConsumerFinishedListener) listener;

					// If it has not been purchased, it means it is available
					if (!mListener.mIsPurchased) {
						// Six entries per sku. Nothing in this class sets mIsPurchased to true, so
						// every sku in mSkuTable is included.
						String safeSku = getSafeString(mListener.mSku);
						availables.add(skuNameTable.get(safeSku));
						availables.add(mListener.mTitle);
						availables.add(mListener.mDescription);
						availables.add(mListener.mPrice);
						availables.add(mListener.mType);
						availables.add(mListener.mLocalCost);
					}

					// A single failed sku makes the whole refresh report failure.
					mIsQuerySuccess &= mListener.mResult;
				}

				// Sync with UE3
				{
					availableSkus = new String[availables.size()];
					availableSkus = availables.toArray(availableSkus);

					// Listeners are dropped after reporting, so the next refresh starts empty.
					mSkuTable.clear();

					if (mIsQuerySuccess) {
						if (unavailableSkus != null) {
							UE3JavaApp
									.NativeCallback_MicroTransactionOnGetUnavailableProducts(unavailableSkus);
						}
						if (availableSkus != null) {
							UE3JavaApp
									.NativeCallback_MicroTransactionOnGetAvailableProducts(availableSkus);
						}
					} else {
						UE3JavaApp
								.NativeCallback_MicroTransactionOnGetAvailableProductsFailed();
					}

					// After this reset, queryForProducts does nothing until the next refresh.
					queryProductList = null;
					lastQueryEnd = 0;
				}
			}
			break;
		}
		case PURCHASE_BUSY:
			break;
		case PURCHASE_IDLE:
			break;
		case PURCHASE_DONE: {
			// Hands the stored outcome to the engine once, then returns to idle so it is not sent
			// again.
			UE3JavaApp.NativeCallback_MicroTransactionOnPurchaseComplete(
					isPurchaseSuccess, purchaseResult);
			mState = EQueryState.QUERY_IDLE;
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the purchase outcome for update() to deliver, and on success also reports the
	 * purchase to Swrve.
	 */
	@Override
	public void firePurchaseDone(Boolean success, String[] purchaseResult) {
		Log.v(TAG, "fire purchage done:" + success + ","+ purchaseResult[0]);
		
		if(success) {
			// Copy the original array into a new array that can store our data
			int purResultLength = purchaseResult.length;		
			// Example: [name, token] becomes [name, token, purchaseData, dataSignature].
			String[] tmpResult = new String[purResultLength + 2];
			for (int i = 0; i < purResultLength; i++) {
				tmpResult[i] = purchaseResult[i];
			}
			
			// Add our extra data to the new array
			tmpResult[purResultLength] = this.purchaseData;
			tmpResult[purResultLength + 1] = this.dataSignature;
			
			// Make our original array point to our new more informative array
			this.purchaseResult = tmpResult.clone();
		} else {
			this.purchaseResult = purchaseResult.clone();
		}
		
		// Element 0 always becomes the name BeginPurchase received, replacing either the table
		// name or the failure tag.
		this.purchaseResult[0]=this.purchaseSku;
		isPurchaseSuccess = success;
		// The next pass of update() delivers this result.
		mState = EQueryState.PURCHASE_DONE;
		
		if(success) {
			try {
				ArrayList<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(this.remappedSku);
				// Synchronous query for the one purchased sku. Any exception from it or from the
				// report is caught and logged, and the result above is already stored.
				Inventory myInv = mHelper.queryInventory(true, additionalSkuList);
				SkuDetails mySkuDetails = myInv.getSkuDetails(this.remappedSku);
				
				if(mySkuDetails != null) {
					// The price is parsed after dropping its first character, so "$0.99" gives
					// 0.99; the quantity is fixed at 1.
					SwrveInstance.getInstance().iapPlay(
						1, 
						mySkuDetails.getSku(), 
						Double.parseDouble(mySkuDetails.getPrice().substring(1)), 
						mySkuDetails.getType(), 
						this.purchaseData, 
						this.dataSignature);
				} else {
					Log.d(TAG, "Sku is null, can't report purchase to swrve");
				}
				
			} catch (Exception e) {
				Log.d(TAG, "SWRVE Problems verifying receipt: " + e.toString());
			}
		}	
	}

	@Override
	public void Destroy() {
		// Disposes of and drops the helper; Init must run again before billing can be used.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}
	
	/** Stores the purchase data and signature of a successful result, then hands the result to the helper. */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// The extras are kept only for RESULT_OK with non-null data; otherwise the
				// previous values stay.
				this.purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				this.dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			}
		}
		
		// Every request code is forwarded, and the helper's return value is passed straight back.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Three states belong to catalogue queries and three to purchases; only the two *_DONE states
	 * make update() act.
	 */
	enum EQueryState {
		QUERY_IDLE, QUERY_BUSY, QUERY_DONE, PURCHASE_IDLE, PURCHASE_BUSY, PURCHASE_DONE
	}
}
