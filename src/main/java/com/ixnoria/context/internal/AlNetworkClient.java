/*
 * Sends HTTP requests to a base URL shared by every instance through the static setDomain, after
 * adding the current account's credentials to the parameters. When no domain has been set, it logs
 * an error and passes a null URL to HttpHelper.
 */
package com.ixnoria.context.internal;

import android.os.Bundle;

import com.ixnoria.context.api.model.internal.AcxAccount;
import com.ixnoria.context.api.model.internal.AcxDomain;
import com.ixnoria.context.core.AccountManager;
import com.ixnoria.sdk.api.datatype.ALDomain;

import java.io.IOException;
import java.net.MalformedURLException;

public class AlNetworkClient {
    private static String baseUrl=null;
    private final AccountManager userAccountManager;
    
    public static void setDomain(ALDomain domain){
        AcxDomain acxDomain=AcxDomain.fromALDomain(domain);
        baseUrl=acxDomain.getUrl();        
    }
    
    public AlNetworkClient(AccountManager userAccountManager) {
        this.userAccountManager = userAccountManager;
    }

    public String request(String extraPath, Bundle parameters, String httpMethod) throws MalformedURLException,
                    IOException, NullPointerException {
        String url = baseUrl;
        
        String result;
        if (url == null) {            
            LogFileWriter.logError("ALNetwork", "Domain is not set. Please choose a proper domain by calling Ixnoria.setDomain(ALDomain domain)");            
            result = HttpHelper.request(null, httpMethod, parameters);
        } else {
            attachCredentials(parameters);
            url=(extraPath!=null)?url+extraPath:url;
            LogFileWriter.logDebug("ALNetwork", "[oldrequest]: URL=" + url);
            result = HttpHelper.request(url, httpMethod, parameters);        
        }
        return result;
    }

    /**
     * Writes into the caller's Bundle and replaces any existing userId or token entries.
     * getAccount must return an account, or this throws NullPointerException.
     */
    public void attachCredentials(Bundle parameters) {
        final AcxAccount userAccount = userAccountManager.getAccount();
        parameters.putString("userId", String.valueOf(userAccount.getUserId()));
        parameters.putString("token", userAccount.getToken());
    }
    
    
}
