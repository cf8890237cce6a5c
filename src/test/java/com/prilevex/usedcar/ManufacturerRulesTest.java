package com.prilevex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.prilevex.usedcar.activity.VinPhotIntroActivity;
import com.prilevex.usedcar.bean.Manufacturers;
import com.prilevex.usedcar.bean.NameValues;
import com.prilevex.usedcar.dialog.ManufacturerDialog;
import com.prilevex.usedcar.dialog.PinYinUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The manufacturer catalogue's grouping and the manufacturer dialog's filters.
 */
public class ManufacturerRulesTest extends AppHarness {

    /** The server's catalogue as the dialog lists it. */
    private static final List<String> CATALOGUE = Arrays.asList("A", "奥迪", "B", "宝马", "奔驰", "本田", "别克",
            "D", "大众", "F", "丰田", "福特", "L", "林肯", "M", "马自达", "R", "日产", "X", "现代", "其它", "历年出险查询");

    /** Loads the server's catalogue, as the start does. */
    private static void loadCatalogue() throws Exception {
        Manufacturers.init();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(Manufacturers.getList()).equals(CATALOGUE);
            }
        });
    }

    /** The cached reply is sorted by letter and grouped under headers; an empty one changes nothing. */
    @Test
    public void catalogueIsGroupedByLetter() throws Exception {
        loadCatalogue();
        writeCache("manufacturers", "{'data':[{'productId':5,'name':'别克','description':'B','price':30},"
                + "{'productId':13,'name':'历年出险查询','description':'其它','price':30},"
                + "{'productId':1,'name':'奥迪','description':'A','price':35},"
                + "{'productId':2,'name':'宝马','description':'B','price':40}]}");
        Manufacturers.init();
        List<NameValues> list = Manufacturers.getList();
        assertEquals(Arrays.asList("A", "奥迪", "B", "别克", "宝马", "其它", "历年出险查询"), names(list));
        assertEquals("0", list.get(0).getPrice());
        assertEquals("B", list.get(2).getDesc());
        assertEquals("35", list.get(1).getPrice());

        writeCache("manufacturers", "{'data':[]}");
        Manufacturers.init();
        assertEquals(Arrays.asList("A", "奥迪", "B", "别克", "宝马", "其它", "历年出险查询"), names(list));
        loadCatalogue();
    }

    /**
     * The dialog filters by text, letter, full pinyin and initials (also after a letter); an empty
     * search shows all, a header can't be chosen and a row hands its entry to the listener. A dismiss
     * stops the dialog's timer and a new show searches again.
     */
    @Test
    public void dialogFiltersAndChooses() throws Exception {
        loadCatalogue();
        Activity activity = launch(VinPhotIntroActivity.class);
        final NameValues[] chosen = new NameValues[1];
        int timers = timers();
        ManufacturerDialog dialog = new ManufacturerDialog(activity, new ManufacturerDialog.SelectionListener() {
            @Override
            public void onSelectDone(NameValues item) {
                chosen[0] = item;
            }
        });
        dialog.show();
        search(dialog, "宝", Arrays.asList("宝马"));
        search(dialog, "奥", Arrays.asList("奥迪"));
        search(dialog, "B", Arrays.asList("宝马", "奔驰", "本田", "别克"));
        search(dialog, "b", Arrays.asList("宝马", "奔驰", "本田", "别克"));
        search(dialog, "baoma", Arrays.asList("宝马"));
        search(dialog, "ma", Arrays.asList("宝马", "马自达"));
        search(dialog, "mzd", Arrays.asList("马自达"));
        search(dialog, "z", Collections.<String>emptyList());
        dismiss(dialog, timers);
        dialog.show();
        search(dialog, "zd", Arrays.asList("马自达"));
        search(dialog, "zzz", Collections.<String>emptyList());
        search(dialog, " ", CATALOGUE);

        ListView list = (ListView) dialog.findViewById(R.id.data_list);
        assertFalse(list.getAdapter().getView(0, null, list).performClick());
        assertTrue(dialog.isShowing());
        assertTrue(list.getAdapter().getView(1, null, list).performClick());
        assertSame(Manufacturers.getList().get(1), chosen[0]);
        assertFalse(dialog.isShowing());
    }

    /** Pinyin matching: full or initials ignoring case; searches of 6 or more only the full pinyin. */
    @Test
    public void pinyinMatching() {
        assertTrue(PinYinUtil.contains("宝马", "BaoMa"));
        assertTrue(PinYinUtil.contains("宝马", "BM"));
        assertTrue(PinYinUtil.contains("马自达", "mazida"));
        assertTrue(PinYinUtil.contains("历年出险查询", "lncxc"));
        assertFalse(PinYinUtil.contains("历年出险查询", "lncxcx"));
        assertFalse(PinYinUtil.contains("宝马", "bz"));
        assertFalse(PinYinUtil.contains("宝马", " "));
    }
}
