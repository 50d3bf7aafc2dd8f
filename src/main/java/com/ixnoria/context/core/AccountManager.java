/*
 * Keeps one user account in the app's default shared preferences and mirrors it in memory.
 * initialize must run once before getInstance, and the constructor loads whatever account is
 * stored. signIn writes the account, encrypting only its uid, and then swaps the field in. signOut
 * removes the stored keys and reloads, which rebuilds the account from default values. A random
 * temporary device id lives under its own key, apart from the account keys.
 */
package com.ixnoria.context.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnoria.context.api.model.internal.AcxAccount;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.PasswordCipher;
import com.ixnoria.context.internal.Preconditions;

import java.util.UUID;

public class AccountManager {

	static final String TAG = AccountManager.class.getSimpleName();

	/**
	 * Set by initialize; getInstance throws until then.
	 */
	private static AccountManager _instance;

	private final Context context;
	private final SharedPreferences prefs;

	private AcxAccount account;
	private PasswordCipher encrypter;

	/**
	 * A second call only logs a warning, and the first instance keeps its original context.
	 */
	public static void initialize(final Context context) {
		if (_instance == null)
			_instance = new AccountManager(context);
		else
			LogFileWriter.logWithThread(TAG, "[warning] already initialized.");
	}

	public static AccountManager getInstance() {
		if (_instance == null)
			throw new IllegalStateException("The manager is not initialized.");

		return _instance;
	}

	private AccountManager(final Context context) {
		Preconditions.assertNonNull(context, "context");
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// If the cipher can't be created, the failure is logged and construction goes on with the
		// encrypter left unset.
		try {
			this.encrypter = PasswordCipher.getInstance(context);
		} catch (final Exception e) {
			LogFileWriter.logError(TAG, "[account] [ERROR] initializing encrypter failed.");
		}
		account = loadAccount(this.context);
		LogFileWriter.logWithThread(TAG, "[account] initialize : " + account.toString());
	}

	/**
	 * Refuses a second sign-in, so callers must signOut first; prefs are written before the field
	 * is replaced.
	 */
	public void signIn(final AcxAccount userAccount) throws Exception {
		Preconditions.requireNonNull(userAccount, "userAccount");
		if (isSignedIn())
			throw new IllegalStateException("Signed in already.");

		saveAccount(context, userAccount);
		account = userAccount;
		LogFileWriter.logWithThread(TAG, "[account] signIn: " + account.toString());
	}

	/**
	 * Throws unless signed in. After the keys are cleared, reloading builds an account from the
	 * defaults (-1 ids, null uid and token), and later isSignedIn calls test that account.
	 */
	public void signOut() {
		if (!isSignedIn())
			throw new IllegalStateException("Not signed in.");

		clearAccount(context);
		account = loadAccount(context);
		LogFileWriter.logWithThread(TAG, "[account] signOut: " + account.toString());
	}

	public AcxAccount getAccount() {
		return account;
	}

	public boolean isSignedIn() {
		return account.isValid();
	}

	private void saveAccount(final Context context, final AcxAccount userAccount) {
		Preconditions.assertNonNull(context, "context");
		Preconditions.assertNonNull(userAccount, "userAccount");

		// Only the uid is encrypted; the token and ids are stored as given.
		final String ixnoriaUid = encrypter.encrypt(userAccount.getIxnoriaUid());

        // commit writes synchronously, so a following loadAccount reads these values back.
        prefs.edit()
			.putInt("app_id", userAccount.getAppId())
			.putString("alt_uid", ixnoriaUid)
			.putString("token", userAccount.getToken())
			.putLong("userid", userAccount.getUserId())
			.putLong("deviceId", userAccount.getDeviceId())
			.putLong("last_login_time", System.currentTimeMillis())
            .commit();
	}

	private AcxAccount loadAccount(final Context context) {
		Preconditions.assertNonNull(context, "context");

		// Absent keys come back as -1 for numbers and null for strings.
		final int appId = prefs.getInt("app_id", -1);
		final String encryptedUid = prefs.getString("alt_uid", null);
		final String token = prefs.getString("token", null);
		final long userId = prefs.getLong("userid", -1);
		final long deviceId = prefs.getLong("deviceId", -1);

		final StringBuilder sb = new StringBuilder();
		sb.append(" appId=").append(appId);
		sb.append(" encryptedUID=").append(encryptedUid);
		// the token itself is a credential and is not written to the log
		sb.append(" token=").append(token != null ? "***" : null);
		sb.append(" userId=").append(userId);
		sb.append(" deviceId=").append(deviceId);

		LogFileWriter.logWithThread(TAG, String.format("[account] retrive: %s", sb.toString()));

		String ixnoriaUid = null;
		// Decryption runs only when a stored uid exists; otherwise null goes to the builder.
		if (encryptedUid != null) {
			ixnoriaUid = encrypter.decrypt(encryptedUid);
		}

		return new AcxAccount.AcxAccountBuilder().setAppId(appId).setIxnoriaUid(ixnoriaUid).setToken(token).setUserId(userId).setDeviceId(deviceId).build();
	}

	private void clearAccount(final Context context) {
		Preconditions.assertNonNull(context, "context");

    	// Removes the keys saveAccount writes; temp_device_id stays.
    	prefs.edit()
    		.remove("app_id")
    		.remove("alt_uid")
    		.remove("token")
    		.remove("userid")
    		.remove("deviceId")
			.remove("last_login_time")
            .commit();
	}
	
	/**
	 * Creates and stores a random UUID on the first call and returns the stored value after that,
	 * until clearTempDeviceId removes it.
	 */
	public String getTempDeviceId() {
		String tempDeviceId = prefs.getString("temp_device_id", null);
		
		if (tempDeviceId == null) {
			tempDeviceId = generateDeviceId();
			saveTempDeviceId(tempDeviceId);
		}
		
		return tempDeviceId;
	}
	
	public void clearTempDeviceId() {
		prefs.edit()
			.remove("temp_device_id")
			.commit();
	}
	
	private String generateDeviceId() {
		return UUID.randomUUID().toString();
	}
	
	private void saveTempDeviceId(final String tempDeviceId) {
		prefs.edit()
			.putString("temp_device_id", tempDeviceId)
			.commit();
	}

}
