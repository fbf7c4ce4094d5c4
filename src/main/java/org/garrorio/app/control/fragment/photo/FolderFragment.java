/*
 * Scans the device image store for JPEG and PNG files, groups them by parent directory and lists
 * one row per directory plus a leading "All" row, each with its image count. loadNetwork(0) fills
 * folderMap from a MediaStore cursor sorted newest-modified first. The first path seen therefore
 * becomes the cover of "All" and of its own folder. onLoadFinished(0) copies the map into
 * folderList in insertion order and gives it to the adapter, or shows the empty layout when
 * nothing was found. Tapping a row broadcasts that row's folder name and closes the screen.
 */
package org.garrorio.app.control.fragment.photo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.photo.FolderAdapter;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;

/**
 * 文件夹 Fragment
 */
public class FolderFragment extends BaseFragment implements ItemClickListener{
    // 界面控件
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    // 适配器控件
    private LinearLayoutManager layoutManager;
    private FolderAdapter folderAdapter;

    // 数据相关
    private LinkedHashMap<String,ImageInfo> folderMap;
    /**
     * Built from folderMap in its insertion order, so "All" comes first, then folders in the order
     * their newest image was met.
     */
    private List<ImageInfo> folderList;
    /**
     * Scratch reference reused for every new map entry; after a scan it holds only the last entry
     * created.
     */
    private ImageInfo folderInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int id) {
        // Only load id 0 is handled here and in loadNetwork and onLoadFinished; other ids do
        // nothing.
        if (id == 0){
            // 加载本地数据库 文件夹
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {

    }

    @Override
    public void initData(Bundle bundle) {
        // Both collections start empty here, and the scan and onLoadFinished only add to them.
        folderMap = new LinkedHashMap<>();
        folderList = new ArrayList<>();
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // 中部 空页 文件夹
        refreshLayout.setEnabled(false);
        // The empty view stays visible until onLoadFinished finds at least one folder.
        // Pull-to-refresh is disabled, so the spinner appears only when onStartLoading sets it.
        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);
        // 文件夹 列表
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        folderAdapter = new FolderAdapter(inflater);
        recyclerView.setAdapter(folderAdapter);
        // Row clicks come back to onItemClick with the adapter position, which is used directly as
        // an index into folderList.
        folderAdapter.setOnItemClickListener(this);
    }

    @Override
    public void bindViews(View view) {
        // 空页 文件夹
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty);
        // 列表 文件夹
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadNetwork(int id) {
        if (id == 0){
            // 扫描相册
            Uri url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getActivity().getContentResolver();
            // Selects only image/jpeg and image/png rows, newest date_modified first; all columns
            // are requested but only DATA is read.
            Cursor cursor = contentResolver.query(url, null, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, "date_modified desc");
            if (cursor != null){
                while (cursor.moveToNext()){
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 图片地址 确定图片
                    // Rows whose file is no longer on disk are skipped, so the counts cover only
                    // files present at scan time.
                    if (new File(path).exists()){
                        // The key is only the immediate parent directory name, so same-named
                        // directories in different places share one entry.
                        String name = new File(path).getParentFile().getName(); // 文件夹名称
                        // The first existing image creates "All" with count 1 and its URI as
                        // cover, and every later image adds 1 to it. Example: three images in A
                        // and two in B give All=5, A=3, B=2.
                        if (folderMap.isEmpty()){
                            // 创建 "全部" 文件夹
                            folderInfo = new ImageInfo();
                            folderInfo.setFolder("All");
                            folderInfo.setUri("file://" + path);
                            folderInfo.setNumber(1);
                            folderMap.put("All", folderInfo);
                        } else {
                            // "全部" 文件夹计数
                            folderMap.get("All").setNumber(folderMap.get("All").getNumber() + 1);
                        }
                        // A folder's cover is the first image seen for it, which under this sort
                        // order is its newest-modified one.
                        if (folderMap.containsKey(name)){
                            // 该文件夹计数
                            folderMap.get(name).setNumber(folderMap.get(name).getNumber() + 1);
                        } else {
                            // 创建该文件夹
                            folderInfo = new ImageInfo();
                            folderInfo.setFolder(name);
                            folderInfo.setUri("file://" + path);
                            folderInfo.setNumber(1);
                            folderMap.put(name, folderInfo);
                        }
                    }
                }
                // The cursor is closed only after the whole loop has run.
                cursor.close();
            }
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onLoadFinished(int id) {
        if (id == 0){
            // 加载本地数据库 文件夹 结束
            refreshLayout.setRefreshing(false);
            // Iterates keys in insertion order, so the list keeps the map's order with "All"
            // first.
            for (String key : folderMap.keySet()){
                folderList.add(folderMap.get(key));
            }
            // folderList is created in initData, so this branch is taken when the scan found no
            // existing files.
            if (folderList == null || folderList.isEmpty()){
                // 空数据
                emptyText.setText("暂无数据");
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // 有数据
                emptyLayout.setVisibility(View.GONE);
                folderAdapter.setFolders(folderList);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // 发送所选文件夹名称
        RefreshBroadcaster.refreshFolder(folderList.get(position).getFolder());
        // Closes the screen right after the selected folder name has been sent.
        finishWithoutAnimation();
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
