/*
 * Bridges string-named requests from a calling engine to the com.galvivo.IAPV4 in-app purchase API
 * and returns each result to that engine as a JSON string. executeNative answers getSelectedMarket
 * and getAccountUuid at once by returning their JSON. It posts every other recognised name to the
 * recent activity's UI thread, where the matching method starts the native call and returns "".
 * Later, that call's listener builds a response with HivePlugin.createResponse from the result and
 * the incoming trans object, adds its payload fields, and hands the text plus callbackPath to the
 * shared ICallEngine, the only state this class holds.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPV4 {
    /**
     * Set once in the constructor; every listener created below sends its finished response
     * through this same engine.
     */
    private ICallEngine callEngine;

    public IAPV4(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Returns "" at once; the real answer arrives later through callbackPath. Each market type is
     * sent as its enum constant name, so a list holding one constant X becomes "iapV4TypeList":
     * ["X"].
     */
    public String marketConnect(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.marketConnect(new com.galvivo.IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Type> IAPV4TypeList) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                JSONArray typeList = new JSONArray();
                try {
                    for (com.galvivo.IAPV4.IAPV4Type type : IAPV4TypeList) {
                        typeList.put(type.name());
                    }
                    response.put("iapV4TypeList", typeList);
                } catch (Exception ignored) {}
                String message = response.toString();
                // Kept outside the try so the engine receives a callback whether or not the
                // payload fields were added.
                callEngine.callEngine(callbackPath, message);
            }
        });

        return "";
    }

    /**
     * Sends each product as its toJSON output under iapV4ProductList, and the listener's
     * unpurchasedCount under "balance".
     */
    public String getProductInfo(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.getProductInfo(new com.galvivo.IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Product> iapV4ProductList, int unpurchasedCount) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                JSONArray products = new JSONArray();
                try {
                    for (com.galvivo.IAPV4.IAPV4Product iapV4Product : iapV4ProductList) {
                        products.put(iapV4Product.toJSON());
                    }
                    response.put("iapV4ProductList", products);
                    // Written after the product list in the same try, so if the loop throws, for
                    // example on a null list, neither key appears in the response.
                    response.put("balance", unpurchasedCount);
                } catch (Exception ignored) {}

                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Produces the same response shape as getProductInfo, so the engine can parse both results
     * with one routine.
     */
    public String getSubscriptionProductInfo(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.getSubscriptionProductInfo(new com.galvivo.IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Product> iapV4ProductList, int unpurchasedCount) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                JSONArray products = new JSONArray();
                try {
                    for (com.galvivo.IAPV4.IAPV4Product iapV4Product : iapV4ProductList) {
                        products.put(iapV4Product.toJSON());
                    }
                    response.put("iapV4ProductList", products);
                    response.put("balance", unpurchasedCount);
                } catch (Exception ignored) {}

                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Collects the requested ids from marketPidList. If the key is missing or not an array, the
     * JSONException is swallowed and the list stays empty. If a later element fails, the ids read
     * before it are kept.
     */
    public String getMarketProductInfo(String callbackPath, JSONObject trans) {
        ArrayList<String> marketPidList = new ArrayList<>();
        try {
            JSONArray tempArray = trans.getJSONArray("marketPidList");
            for (int i = 0; i < tempArray.length(); i++) {
                marketPidList.add(tempArray.getString(i));
            }
        } catch (JSONException ignored) {}
        // The native request is made even when the id list came out empty.
        com.galvivo.IAPV4.getMarketProductInfo(marketPidList, new com.galvivo.IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Product> iapV4ProductList, int unpurchasedCount) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                JSONArray products = new JSONArray();
                try {
                    for (com.galvivo.IAPV4.IAPV4Product iapV4Product : iapV4ProductList) {
                        products.put(iapV4Product.toJSON());
                    }
                    response.put("iapV4ProductList", products);
                    response.put("balance", unpurchasedCount);
                } catch (Exception ignored) {}

                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * optString yields "" for an absent marketPid or iapPayload, and quantity falls back to 1; for
     * example, {"marketPid":"p1"} becomes purchase("p1", "", 1, listener).
     */
    public String purchase(String callbackPath, JSONObject trans) {
        String marketPid = trans.optString("marketPid");
        String payload = trans.optString("iapPayload");
        int quantity = trans.optInt("quantity", 1);
        com.galvivo.IAPV4.purchase(marketPid, payload, quantity, new com.galvivo.IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI result, com.galvivo.IAPV4.IAPV4Receipt receipt) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                // When the listener delivers no receipt, the response carries only what
                // createResponse put into it.
                if(receipt != null) {
                    try {
                        response.put("iapV4Receipt", receipt.toJSON());
                    } catch (JSONException ignored) {}
                }

                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Reads marketPid, oldMarketPid and iapPayload, each "" when absent; unlike purchase, no
     * quantity is passed.
     */
    public String purchaseSubscriptionUpdate(String callbackPath, JSONObject trans) {
        String marketPid = trans.optString("marketPid");
        String oldMarketPid = trans.optString("oldMarketPid");
        String payload = trans.optString("iapPayload");
        com.galvivo.IAPV4.purchaseSubscriptionUpdate(marketPid, oldMarketPid, payload, new com.galvivo.IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI result, com.galvivo.IAPV4.IAPV4Receipt receipt) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                if(receipt != null) {
                    try {
                        response.put("iapV4Receipt", receipt.toJSON());
                    } catch (JSONException ignored) {}
                }

                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    public String purchaseSubscription(String callbackPath, JSONObject trans) {
        // The purchase parameters arrive as a JSON string under "param", not as a nested object,
        // and the builder parses them; an absent key gives setFromJson "".
        String purchaseParamJson = trans.optString("param");
        com.galvivo.IAPV4.IAPV4PurchaseParam param = new com.galvivo.IAPV4.IAPV4PurchaseParam.Builder()
                .setFromJson(purchaseParamJson)
                .build();
        com.galvivo.IAPV4.purchaseSubscription(param, new com.galvivo.IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI result, com.galvivo.IAPV4.IAPV4Receipt receipt) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                if(receipt != null) {
                    try {
                        response.put("iapV4Receipt", receipt.toJSON());
                    } catch (JSONException ignored) {}
                }

                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Null entries in the restored list are skipped, so the sent array can be shorter than the
     * list. The key is spelled iapv4ReceiptList with a lower-case v, unlike the iapV4 keys
     * elsewhere, and the receiving side must match that spelling.
     */
    public String restore(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.restore(new com.galvivo.IAPV4.IAPV4RestoreListener() {
            @Override
            public void onIAPV4Restore(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Receipt> transactionList) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                JSONArray transactions = new JSONArray();
                try {
                    for (com.galvivo.IAPV4.IAPV4Receipt receipt : transactionList) {
                        if(receipt != null) {
                            transactions.put(receipt.toJSON());
                        }
                    }
                    response.put("iapv4ReceiptList", transactions);
                } catch (Exception ignored) {}
                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Same response shape and null-receipt skipping as restore, but it asks for restored
     * subscriptions.
     */
    public String restoreSubscription(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.restoreSubscription(new com.galvivo.IAPV4.IAPV4RestoreListener() {
            @Override
            public void onIAPV4Restore(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Receipt> transactionList) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                JSONArray transactions = new JSONArray();
                try {
                    for (com.galvivo.IAPV4.IAPV4Receipt receipt : transactionList) {
                        if(receipt != null) {
                            transactions.put(receipt.toJSON());
                        }
                    }
                    response.put("iapv4ReceiptList", transactions);
                } catch (Exception ignored) {}
                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * The marketPid echoed back is the listener's own argument, which shadows the local read from
     * trans.
     */
    public String transactionFinish(String callbackPath, JSONObject trans) {
        String marketPid = trans.optString("marketPid");
        com.galvivo.IAPV4.transactionFinish(marketPid, new com.galvivo.IAPV4.IAPV4TransactionFinishListener() {
            @Override
            public void onIAPV4TransactionFinish(ResultAPI resultAPI, String marketPid) {
                JSONObject response = HivePlugin.createResponse(resultAPI, trans);
                try {
                    response.put("marketPid", marketPid);
                } catch (JSONException ignored) {}
                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Finishes several transactions at once and reports one ResultAPI per entry instead of a
     * single result. The id list is read the same way as in getMarketProductInfo, so bad input
     * yields an empty or partial list.
     */
    public String transactionMultiFinish(String callbackPath, JSONObject trans) {
        ArrayList<String> marketPidList = new ArrayList<>();
        try {
            JSONArray tempArray = trans.getJSONArray("marketPidList");
            for (int i = 0; i < tempArray.length(); i++) {
                marketPidList.add(tempArray.getString(i));
            }
        } catch (JSONException ignored) {}
        com.galvivo.IAPV4.transactionMultiFinish(marketPidList, new com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener() {
            @Override
            public void onIAPV4TransactionMultiFinish(ArrayList<ResultAPI> result, ArrayList<String> marketPidList) {
                // There is no single result here, so createResponse receives null and the per-id
                // outcomes go into resultList instead.
                JSONObject response = HivePlugin.createResponse(null, trans);

                try {
                    JSONArray resultArray = new JSONArray();
                    for (ResultAPI resultAPI : result) {
                        resultArray.put(resultAPI.toJson());
                    }
                    response.put("resultList", resultArray);

                    JSONArray marketPidArray = new JSONArray();
                    for (String marketPid : marketPidList) {
                        marketPidArray.put(marketPid);
                    }
                    // Shares the try with resultList, so if serialising a result throws,
                    // marketPidList is not written either.
                    response.put("marketPidList", marketPidArray);
                } catch (Exception ignored) {}

                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Response shape matches marketConnect, so both calls can be parsed alike.
     */
    public String showMarketSelection(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.showMarketSelection(new com.galvivo.IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Type> IAPV4TypeList) {
                JSONObject response = HivePlugin.createResponse(result, trans);
                JSONArray typeList = new JSONArray();
                try {
                    for (com.galvivo.IAPV4.IAPV4Type type : IAPV4TypeList) {
                        typeList.put(type.name());
                    }
                    response.put("iapV4TypeList", typeList);
                } catch (Exception ignored) {}
                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });

        return "";
    }

    /**
     * The listener's integer is placed under "balance", the same key the product-info calls use
     * for their count.
     */
    public String getBalanceInfo(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.getBalanceInfo(new com.galvivo.IAPV4.IAPV4BalanceInfoListener() {
            @Override
            public void onIAPV4Balance(ResultAPI resultAPI, int balance) {
                JSONObject response = HivePlugin.createResponse(resultAPI, trans);
                try {
                    response.put("balance", balance);
                } catch (JSONException ignored) {}
                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Same response shape as getBalanceInfo.
     */
    public String showCharge(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.showCharge(new com.galvivo.IAPV4.IAPV4BalanceInfoListener() {
            @Override
            public void onIAPV4Balance(ResultAPI resultAPI, int balance) {
                JSONObject response = HivePlugin.createResponse(resultAPI, trans);
                try {
                    response.put("balance", balance);
                } catch (JSONException ignored) {}
                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * The marketPid reported by the listener is added as given, including null.
     */
    public String checkPromotePurchase(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.checkPromotePurchase(new com.galvivo.IAPV4.IAPV4CheckPromotePurchaseListener() {
            @Override
            public void onIAPV4CheckPromotePurchase(ResultAPI resultAPI, String marketPid) {
                JSONObject response = HivePlugin.createResponse(resultAPI, trans);

                try {
                    response.put("marketPid", marketPid);
                } catch (JSONException ignored) {}



                String message = response.toString();
                callEngine.callEngine(callbackPath, message);
            }
        });
        return "";
    }

    /**
     * Synchronous: the JSON is the return value and callbackPath is not used. createResponse gets
     * null because no ResultAPI is involved.
     */
    public String getSelectedMarket(String callbackPath, JSONObject trans) {
        com.galvivo.IAPV4.IAPV4Type marketType = com.galvivo.IAPV4.getSelectedMarket();

        JSONObject response = HivePlugin.createResponse(null, trans);

        // With no selected market, the iapv4Type key is simply absent from the response.
        if(marketType != null) {
            try {
                response.put("iapv4Type", marketType.name());
            } catch (Exception ignored) {}
        }

        return response.toString();
    }

    /**
     * Synchronous like getSelectedMarket; accountUuid is added only when non-null.
     */
    public String getAccountUuid(String callbackPath, JSONObject trans) {
        String accountUuid = com.galvivo.IAPV4.getAccountUuid();

        JSONObject response = HivePlugin.createResponse(null, trans);

        if(accountUuid != null) {
            try {
                response.put("accountUuid", accountUuid);
            } catch (Exception ignored) {}
        }

        return response.toString();
    }

    public String showInAppMessages(String callbackPath, JSONObject trans) {
        // optInt returns 3 when categoryId is absent or cannot be read as a number.
        int categoryId = trans.optInt("categoryId", 3);
        com.galvivo.IAPV4.showInAppMessages(categoryId, integer -> {
            JSONObject response = HivePlugin.createResponse(null, trans);
            try {
                response.put("responseCode", integer);
            } catch (JSONException ignore) {}
            String message = response.toString();
            callEngine.callEngine(callbackPath, message);
            // The callback's interface expects a return value, so the lambda ends with return
            // null.
            return null;
        });

        return "";
    }

    /**
     * Routes a method name to its handler. The two synchronous getters are checked first, so they
     * answer even before HiveActivity is initialized. Every other name needs an initialized
     * activity; otherwise an error is logged, "" is returned, and no callback is ever sent.
     */
    public String executeNative(String method, String callbackPath, JSONObject trans) {
        if("getSelectedMarket".equals(method)) {
            return getSelectedMarket(callbackPath, trans);
        }

        if("getAccountUuid".equals(method)) {
            return getAccountUuid(callbackPath, trans);
        }

        if(!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // The asynchronous calls start on the UI thread while this method returns "" straight
        // away; a name that matches none of the branches does nothing and produces no callback.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if("marketConnect".equals(method)) {
                    marketConnect(callbackPath, trans);
                } else if("getProductInfo".equals(method)) {
                    getProductInfo(callbackPath, trans);
                } else if("purchase".equals(method)) {
                    purchase(callbackPath, trans);
                } else if("restore".equals(method)) {
                    restore(callbackPath, trans);
                } else if("getSubscriptionProductInfo".equals(method)) {
                    getSubscriptionProductInfo(callbackPath, trans);
                } else if("purchaseSubscriptionUpdate".equals(method)) {
                    purchaseSubscriptionUpdate(callbackPath, trans);
                } else if("purchaseSubscription".equals(method)) {
                    purchaseSubscription(callbackPath, trans);
                } else if("restoreSubscription".equals(method)) {
                    restoreSubscription(callbackPath, trans);
                } else if("getMarketProductInfo".equals(method)) {
                    getMarketProductInfo(callbackPath, trans);
                } else if("transactionFinish".equals(method)) {
                    transactionFinish(callbackPath, trans);
                } else if("transactionMultiFinish".equals(method)) {
                    transactionMultiFinish(callbackPath, trans);
                } else if("showMarketSelection".equals(method)) {
                    showMarketSelection(callbackPath, trans);
                } else if("getBalanceInfo".equals(method)) {
                    getBalanceInfo(callbackPath, trans);
                } else if("showCharge".equals(method)) {
                    showCharge(callbackPath, trans);
                } else if("checkPromotePurchase".equals(method)) {
                    checkPromotePurchase(callbackPath, trans);
                } else if("showInAppMessages".equals(method)) {
                    showInAppMessages(callbackPath, trans);
                }
            }
        });

        return "";
    }
}
