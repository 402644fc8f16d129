package com.zaltarex.growup.view;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * Extends OnPageChangeListener, so every indicator must also implement the page scroll, selection
 * and state callbacks. setOnPageChangeListener lets another listener receive them too.
 */
public interface PageIndicator extends OnPageChangeListener {
    /**
     * Mendelegasikan "current item" ke <code>viewPager</code> dan mengizinkan <code>PageIndicator</code> bereaksi untuk itu.
     * <p>
     * <code>PageIndicator</code> tidak boleh menyimpan sendiri item.
     * <p>
     *
     * @param viewPager referensi berhubungan ke <code>ViewPager</code>
     */
    void setViewPager(ViewPager viewPager);

    /**
     * Mendelegasikan "current item" ke <code>viewPager</code> dan mengizinkan
     * <code>PageIndicator</code> bereaksi terhadap item baru. 
     * <p>
     * <code>PageIndicator</code> tidak boleh menyimpan sendiri item.
     * <p>
     *
     * @param viewPager referensi untuk <code>ViewPager</code>
     * @param initialPosition item atas posisi layar saat dibutuhkan
     */
    void setViewPager(ViewPager viewPager, int initialPosition);

    /**
     * Set item sanggup diikuti oleh indikator bereaksi terhadapnya.
     * <p>
     *
     * @param item Item untuk kembali posisi untuk
     */
    void setCurrentItem(int item);

    /**
     * Set listener untuk bereaksi terhadap keadaan halaman.
     * <p>
     *
     * @param listener listener
     */
    void setOnPageChangeListener(OnPageChangeListener listener);

    /**
     * Diterima ketika dataset dari viewpager disesuaikan.
     */
    void notifyDataSetChanged();
}
