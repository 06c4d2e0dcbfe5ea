/*
 * Callback interface receiving a single Order each time an update is reported.
 */
package com.calrera.ticker;

import com.calrera.models.Order;

public interface OnOrderUpdate {
    void onOrderUpdate(Order order);
}
