/*
 * Drives the category and product screens against the StubServer API. Photo picking is simulated:
 * galleryPhoto writes an 8×8 red PNG to the static picked file and registers Gallery under
 * "media", which answers a query with the file's path and openFile with its bytes, while Documents
 * answers with a display-name column only, so the photo can come only from the file's bytes.
 * Helpers wait for exact list counts or a toast, build rows through the adapter, and join titles
 * to check their order. served fetches the first row's photo from the image address so tests can
 * compare it byte for byte with what was picked.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivevel.waimai.biz.activity.GoodsArrayActivity;
import com.brivevel.waimai.biz.activity.GoodsClassActivity;
import com.brivevel.waimai.biz.activity.GoodsDetailActivity;
import com.brivevel.waimai.biz.activity.MainActivity;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.widget.DropEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9 (goods): categories and products managed from the home screen's 商品管理, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobTest extends TestSupport {

	/**
	 * Shared by both providers and set by galleryPhoto, which must run before either is queried;
	 * it is static because Robolectric creates the provider instances itself.
	 */
	static File picked;

	/** The gallery's media provider: the picked photo's path (DATA column) and bytes. */
	public static class Gallery extends ContentProvider {
		/**
		 * Ignores projection, selection and URI and returns one row whose DATA column is the
		 * picked file's path.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {picked.getPath()});
			return c;
		}
		/**
		 * Opens the picked file read-only whatever URI or mode is asked for.
		 */
		@Override public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
			return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The provider serves reads only: the type, insert, delete and update methods return null
		 * or 0.
		 */
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A document-style provider: the photo's bytes, but no DATA column. */
	public static class Documents extends Gallery {
		/**
		 * Returns a cursor with only a DISPLAY_NAME column and no rows, so a path lookup finds
		 * nothing and the photo can be read only through the inherited openFile.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
		}
	}

	/** 提交 after the categories failed to load does not crash; a product with a photo picked from a provider without a file path, or none, is created. */
	@Test
	public void submitsWithoutCategoriesOrPhotoPath() throws Exception {
		logIn();
		// The "type" extra "add" opens the detail screen for a new product; the same intent is
		// used again for the second screen.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("type", "add");
		// Swapping "api" for "gone" points the app at a path the server does not answer, so
		// loading the categories fails.
		Api.BASE_API_URL = server.apiUrl().replace("api", "gone");
		Activity add = open(GoodsDetailActivity.class, start);
		settle();
		// Submitting with no categories loaded must neither crash nor close the screen.
		add.findViewById(R.id.button).performClick();
		settle();
		assertFalse(add.isFinishing());
		// Restored before the second screen opens, so its category load succeeds and the 成功 toast
		// comes from it.
		Api.BASE_API_URL = server.apiUrl();
		Activity again = open(GoodsDetailActivity.class, start);
		awaitToast("成功");
		((DropEditText) again.findViewById(R.id.spiner)).setText("主食");
		type(again, R.id.nameEdt, "白米饭");
		type(again, R.id.priceEdt, "2.00");
		// Called here only to write picked; the photo is then served through the docs provider
		// registered next.
		galleryPhoto();
		Robolectric.setupContentProvider(Documents.class, "docs");
		again.findViewById(R.id.imagebtn).performClick();
		// Delivers a docs URI as the picker's result, so the app gets a content URI that has no
		// file path.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://docs/document/image:7")));
		assertNotNull(((ImageView) again.findViewById(R.id.imageset)).getDrawable());
		clickUntil(again.findViewById(R.id.button), "上传成功");
	}

	/** Home 商品管理 → 商品列表管理 → +: a product with category, stock and gallery photo is created, listed with its photo, then edited. */
	@Test
	public void addsAndEditsAProductWithAGalleryPhoto() throws Exception {
		Activity home = open(MainActivity.class, logIn());
		((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		// Grid position 0 opens the goods management screen, and its product-list button opens the
		// products.
		Activity manage = follow(home);
		manage.findViewById(R.id.goods_array).performClick();
		Activity products = follow(manage);
		// The seeded list has 8 products, and the first row shows its price with two decimals.
		ListView rows = loaded(products, 8);
		assertEquals("18.00", text(row(rows, 0).findViewById(R.id.price)));

		products.findViewById(R.id.add).performClick();
		Activity add = follow(products);
		add.findViewById(R.id.drop_arrow).performClick();
		// The arrow shows a popup whose content view is the category list; its adapter fills only
		// when the categories arrive, hence the wait for 5 entries.
		ListView drop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		await("categories", () -> drop.getAdapter().getCount() == 5);
		// Position 1 is the category that the edit screen later shows as 主食.
		drop.performItemClick(drop.getAdapter().getView(1, null, drop), 1, 1);
		type(add, R.id.nameEdt, "黄焖鸡米饭");
		type(add, R.id.priceEdt, "25.00");
		type(add, R.id.valueEdt, "1.00");
		type(add, R.id.introEdt, "鸡腿肉");
		type(add, R.id.sortEdt, "0");
		// Turning the toggle on shows the stock fields, which are filled next.
		add.findViewById(R.id.mTogBtn).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.numberlayout).getVisibility());
		type(add, R.id.numberEdt, "20");
		type(add, R.id.endnumEdt, "0");
		add.findViewById(R.id.imagebtn).performClick();
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		byte[] png = galleryPhoto();
		// The result carries a media URI, which Gallery answers with the file's path.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertNotNull(((ImageView) add.findViewById(R.id.imageset)).getDrawable());
		clickUntil(add.findViewById(R.id.button), "上传成功");
		assertTrue(add.isFinishing());

		manage.findViewById(R.id.goods_array).performClick();
		Activity again = follow(manage);
		// The new product makes 9 rows and comes first.
		rows = loaded(again, 9);
		View row = row(rows, 0);
		assertEquals("黄焖鸡米饭", text(row.findViewById(R.id.title)));
		assertEquals("25.00", text(row.findViewById(R.id.price)));
		// The server must serve exactly the bytes that were picked.
		assertArrayEquals(png, served(rows));

		// Tapping a row's image opens that product's edit screen.
		row.findViewById(R.id.image).performClick();
		Activity edit = follow(again);
		// The fields are filled from the server, so the name is awaited before the other fields
		// are checked.
		await("prefill", () -> "黄焖鸡米饭".equals(text(edit.findViewById(R.id.nameEdt))));
		assertEquals("主食", ((DropEditText) edit.findViewById(R.id.spiner)).getText().toString());
		assertTrue(((ToggleButton) edit.findViewById(R.id.mTogBtn)).isChecked());
		assertEquals("20", text(edit.findViewById(R.id.numberEdt)));
		type(edit, R.id.priceEdt, "23.50");
		edit.findViewById(R.id.button).performClick();
		await("saved", edit::isFinishing);
		manage.findViewById(R.id.goods_array).performClick();
		rows = loaded(follow(manage), 9);
		assertEquals("23.50", text(row(rows, 0).findViewById(R.id.price)));
		// Changing only the price keeps the stored photo unchanged.
		assertArrayEquals(png, served(rows));
	}

	/** Products: in 编辑 mode the checked rows and 删除 delete them on the server. */
	@Test
	public void checkedProductsAreDeleted() {
		logIn();
		Activity products = open(GoodsArrayActivity.class);
		ListView rows = loaded(products, 8);
		// 编辑 mode shows the check boxes; rows 0 and 2 are then checked.
		products.findViewById(R.id.edit).performClick();
		row(rows, 0).findViewById(R.id.check).performClick();
		row(rows, 2).findViewById(R.id.check).performClick();
		clickUntil(products.findViewById(R.id.delete), "删除成功");
		// Eight products less the two checked leaves six, listed in this order.
		assertEquals("宫保鸡丁饭,鱼香肉丝,麻婆豆腐,番茄蛋汤,酸梅汤,冰镇可乐",
				titles(loaded(open(GoodsArrayActivity.class), 6)));
	}

	/** Categories: + creates, the edit icon opens a filled dialog that saves, 编辑/取消 show/hide marks, checked rows and 全选 delete. */
	@Test
	public void categoriesAreCreatedEditedAndDeleted() {
		logIn();
		Activity cls = open(GoodsClassActivity.class);
		ListView rows = loaded(cls, 5);
		cls.findViewById(R.id.add).performClick();
		// The spaces around the title do not appear in the expected list, so the saved title is
		// trimmed; order 0 puts it first.
		fill(ShadowDialog.getLatestDialog(), " 甜点 ", "0");
		await("created", () -> titles(rows).equals("甜点,招牌推荐,主食,小炒,汤品,饮品"));
		// After the new category takes the top spot, row 2 is 主食, and its dialog opens filled with
		// that title and order 2.
		row(rows, 2).findViewById(R.id.image).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("主食", text(edit.findViewById(R.id.manage_edit1)));
		assertEquals("2", text(edit.findViewById(R.id.manage_edit2)));
		// Order 9 moves the renamed category to the end of the list.
		fill(edit, "面食", "9");
		await("updated", () -> titles(rows).equals("甜点,招牌推荐,小炒,汤品,饮品,面食"));

		cls.findViewById(R.id.edit).performClick();
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.check).getVisibility());
		cls.findViewById(R.id.edit).performClick();
		// A second tap hides the marks as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.check).getVisibility());
		cls.findViewById(R.id.edit).performClick();
		// Checks the first and last rows, the two categories this test created.
		row(rows, 0).findViewById(R.id.check).performClick();
		row(rows, 5).findViewById(R.id.check).performClick();
		clickUntil(cls.findViewById(R.id.delete), "成功");
		assertEquals("招牌推荐,小炒,汤品,饮品", titles(rows));
		// 全选 checks every row, so the next delete empties the list.
		cls.findViewById(R.id.all).performClick();
		clickUntil(cls.findViewById(R.id.delete), "成功");
		assertEquals(0, rows.getAdapter().getCount());
	}

	/** Clicks the view, then waits for a toast with this text. */
	private static void clickUntil(View v, String toast) {
		// Cleared so a toast shown before this click cannot satisfy the wait.
		ShadowToast.reset();
		v.performClick();
		await(toast, () -> ShadowToast.showedToast(toast));
	}

	/**
	 * Fills the dialog's title and order and confirms; the dialog must close at once, before any
	 * server reply.
	 */
	private static void fill(Dialog d, String title, String order) {
		((EditText) d.findViewById(R.id.manage_edit1)).setText(title);
		((EditText) d.findViewById(R.id.manage_edit2)).setText(order);
		d.findViewById(R.id.manage_positive).performClick();
		assertFalse(d.isShowing());
	}

	private static ListView loaded(Activity a, int count) {
		ListView rows = a.findViewById(R.id.listView);
		// Passes only on an exact count, so a list that settles at another size never satisfies
		// it.
		await(count + " rows", () -> rows.getAdapter().getCount() == count);
		return rows;
	}

	private static View row(ListView rows, int i) {
		// Builds the row from the adapter with no recycled view instead of reading a laid-out
		// child, so any position can be reached and the row shows the current data.
		return rows.getAdapter().getView(i, null, rows);
	}

	/**
	 * Joins titles with commas and no trailing separator, e.g. "招牌推荐,主食"; an empty list gives "".
	 */
	private static String titles(ListView rows) {
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			t.append(i == 0 ? "" : ",").append(((Data) rows.getAdapter().getItem(i)).title);
		}
		return t.toString();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Writes a small PNG as the gallery's photo and registers the provider that serves it. */
	private static byte[] galleryPhoto() throws Exception {
		// Kept in the app's cache directory and overwritten on each call.
		picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Returns the bytes exactly as written, so comparisons with what the server serves are
		// byte for byte.
		return Files.readAllBytes(picked.toPath());
	}

	/** The image the stand-in serves at the first row's photo URL. */
	private static byte[] served(ListView rows) throws Exception {
		String photo = ((Data) rows.getAdapter().getItem(0)).photo;
		// The first item's photo path is appended to Api.IMAGE_ADDRESS.
		HttpURLConnection c = (HttpURLConnection) new URL(Api.IMAGE_ADDRESS + photo).openConnection();
		// Fails if the server answers with anything other than an image type.
		assertTrue(c.getContentType().startsWith("image/"));
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
