package com.fenrolix.android.driverapp.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Класс фрагмента вкладки. Используется для связи между главной активностью и фрагментами табов.
 */

public class TabFragment extends Fragment {

    /**
     * The base hooks are empty. Tab fragments override them to receive data and report titles.
     */
    public void notifyDataChanged(Bundle extras) {
        // стандартная реализация ничего не делает.
    }

    public String getCurrentTabTitle() {
        // стандартная реализация возвращает null.
        return null;
    }

    public void initiateDataRequest() {
        // стандартная реализация ничего не делает.
    }
}
