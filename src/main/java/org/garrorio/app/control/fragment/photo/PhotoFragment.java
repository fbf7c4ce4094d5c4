/*
 * Shows a three-column grid of the device's JPEG and PNG images, either all of them or only those
 * in the chosen folder, and lets the user check up to maxCount of them. initData reads a JSON
 * preselection list and the limit from the arguments. loadNetwork(0) fills imageItems from
 * MediaStore, and onLoadFinished(0) marks preselected items, updates the count label and hands the
 * list to the adapter. Selection lives in each ImageInfo's check flag plus checkedCount, which
 * toggleSelection, the 502 refresh and preselection keep in step. Confirming or a 203 camera
 * result broadcasts the checked images, and other refresh codes switch folders or close the
 * screen.
 */
package org.garrorio.app.control.fragment.photo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.photo.PhotoAdapter;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.third.picker.ImagePicker;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;

/**
 * 照片 Fragment
 */
public class PhotoFragment extends BaseFragment implements ItemClickListener, View.OnClickListener{
    // 界面控件
    private TextView titleView,previewText, folderText, confirmText; // 标题 预览 文件夹 完成
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    // 适配器控件
    private GridLayoutManager gridLayoutManager;
    private PhotoAdapter photoAdapter;


    // 数据相关
    private int checkedCount, maxCount; // 选中数量 最大数量
    /**
     * Holds either the literal "All", meaning load every image, or a parent-directory name to
     * filter by.
     */
    private String folderName; // 当前文件夹名称
    /**
     * preselectedImages is applied on the first non-empty load and then set to null, so later
     * loads never apply it again.
     */
    private List<ImageInfo> imageItems, preselectedImages; // 数据列表 预选列表
    private List<ImageInfo> checkedList; // 选中图片列表
    /**
     * tempImage is the scratch object for each scanned file; imageInfo holds the last item decoded
     * from a refresh bundle.
     */
    private ImageInfo tempImage, imageInfo; // 临时存储 中介
    private Gson gson;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo;
    }

    @Override
    public void onStartLoading(int id) {
        // Each load resets the count and replaces imageItems with a new empty list for loadNetwork
        // to fill, so checks made in a previous folder are dropped.
        if (id == 0){
            // 加载本地数据库 图片
            checkedCount = 0;
            confirmText.setText("选取 (" + checkedCount +")");
            imageItems = new ArrayList<>();
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {
        // Folder change: sets the title to the new name and restarts load 0, which rescans with
        // the new filter.
        if (what == 501){
            // 收到文件夹已经改变
            folderName = bundle.getString("string");
            titleView.setText(folderName);
            load(0);
        } else if (what == 203) {
            // 收到拍摄图片的返回
            imageInfo = gson.fromJson(bundle.getString("image_info"), ImageInfo.class);
            // The camera photo is marked checked and appended after the grid items that are
            // already checked. The broadcast list is therefore the current selection followed by
            // the new photo.
            imageInfo.setCheck(true);
            checkedList = new ArrayList<>();
            for (int i=0; i<imageItems.size(); i++){
                if (imageItems.get(i).isCheck()){
                    checkedList.add(imageItems.get(i));
                }
            }
            checkedList.add(imageInfo);
            RefreshBroadcaster.refreshImageList(checkedList); // 发送选中图片列表
        } else if (what == 502){
            // 收到图片选取或反选的返回
            imageInfo = gson.fromJson(bundle.getString("image_info"), ImageInfo.class); // 中介
            // Matches by URI string; only the first matching item is toggled, and then the loop
            // stops.
            for (int i=0; i<imageItems.size(); i++){
                if (imageItems.get(i).getUri().equals(imageInfo.getUri())){
                    imageItems.get(i).setCheck(!imageItems.get(i).isCheck());
                    if (imageItems.get(i).isCheck()){
                        checkedCount += 1;
                    } else {
                        checkedCount -= 1;
                    }
                    confirmText.setText("选取 ("+checkedCount+")");
                    // Passes the whole list plus the changed index to the adapter.
                    photoAdapter.updateImageAt(imageItems, i);
                    break;
                }
            }
        } else if (what == 503){
            // 收到提交
            finishWithoutAnimation();
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson(); // GSON 解析类
        // "image_list" is JSON for a List<ImageInfo>. "integer" carries the limit as a string, so
        // a non-numeric value makes parseInt throw NumberFormatException.
        preselectedImages = gson.fromJson(bundle.getString("image_list"), new TypeToken<List<ImageInfo>>(){}.getType()); // 预选列表
        maxCount = Integer.parseInt(bundle.getString("integer")); // 最大数量
        folderName = "All"; // 当前文件夹名称
        checkedCount = 0;
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // 顶部 标题
        titleView.setText(folderName);
        // 底部 选取
        confirmText.setText("选取 ("+checkedCount+")");
        // 中部 空页 图片
        refreshLayout.setEnabled(false);
        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);
        // 图片 列表
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter receives this fragment as well as the inflater, in addition to the click
        // listener set below.
        photoAdapter = new PhotoAdapter(this, inflater);
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(this);
    }

    /**
     * titleView is looked up in the host activity's view tree, not in this fragment's, so the
     * activity layout must contain R.id.text_title.
     */
    @Override
    public void bindViews(View view) {
        // 标题
        titleView = (TextView) getActivity().findViewById(R.id.text_title);
        // 底部 菜单 预览 文件夹 完成
        previewText = (TextView) view.findViewById(R.id.text_preview);
        folderText = (TextView) view.findViewById(R.id.text_folder);
        confirmText = (TextView) view.findViewById(R.id.text_confirm);
        // 空页 图片
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty);
        // 列表 图片
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void initListener() {
        // 点击监听
        previewText.setOnClickListener(this);
        folderText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int id) {
        if (id == 0){
            // 扫描相册
            Uri url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getActivity().getContentResolver();
            // Same query as the folder scan: JPEG and PNG only, newest-modified first.
            Cursor cursor = contentResolver.query(url, null, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, "date_modified desc");
            if (cursor != null){
                while (cursor.moveToNext()){
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 图片地址 确定图片
                    if (new File(path).exists()){
                        String name = new File(path).getParentFile().getName(); // 文件夹名称
                        // With "All", every existing image is added; otherwise only images whose
                        // parent directory name equals folderName. Example: folderName "Camera"
                        // keeps /x/Camera/a.jpg and drops /x/Screenshots/b.png.
                        if ("All".equals(folderName)){
                            // 加载全部图片
                            tempImage = new ImageInfo();
                            tempImage.setUri("file://" + path);
                            imageItems.add(tempImage);
                        } else if (name.equals(folderName)){
                            // 加载相册文件夹
                            tempImage = new ImageInfo();
                            tempImage.setUri("file://" + path);
                            imageItems.add(tempImage);
                        }
                    }
                }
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
            // 加载本地数据库 图片 结束
            refreshLayout.setRefreshing(false);
            // imageItems is created in onStartLoading, so an empty list here means no files
            // matched.
            if (imageItems == null || imageItems.isEmpty()){
                // 空数据
                emptyText.setText("暂无数据");
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // 有数据
                if (preselectedImages != null){
                    // Nested scan by URI; the break counts each grid item at most once, even if
                    // the preselection repeats a URI. Example: two preselected URIs both present
                    // in the grid give checkedCount 2.
                    for (int i=0; i<imageItems.size(); i++){
                        for (int j=0; j<preselectedImages.size(); j++){
                            if (imageItems.get(i).getUri().equals(preselectedImages.get(j).getUri())){
                                checkedCount++;
                                imageItems.get(i).setCheck(true);
                                break;
                            }
                        }
                    }
                    confirmText.setText("选取 ("+checkedCount+")");
                    // Cleared so that a later folder switch does not mark these images again.
                    preselectedImages = null;
                }
                emptyLayout.setVisibility(View.GONE);
                photoAdapter.setImages(imageItems);
            }
        }
    }

    /**
     * 切换图片选取状态
     */
    public void toggleSelection(int position){
        // Checking is refused at the limit, while unchecking is always allowed. Example: with
        // maxCount 3 and 3 checked, tapping an unchecked item only shows a toast, and tapping a
        // checked one drops the count to 2.
        if (!imageItems.get(position).isCheck() && checkedCount >= maxCount){
            DialogHelper.showToast(getActivity(), "最多选取" + maxCount + "张图片!");
        } else {
            imageItems.get(position).setCheck(!imageItems.get(position).isCheck());
            if (imageItems.get(position).isCheck()){
                checkedCount += 1;
            } else {
                checkedCount -= 1;
            }
            confirmText.setText("选取 ("+checkedCount+")");
            photoAdapter.updateImageAt(imageItems, position);
        }
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_preview:
                // 预览
                if (imageItems == null){
                    DialogHelper.showToast(getActivity(), "该文件夹内没有图片!");
                    return;
                }
                DetailJumper.openPhotoPreview(imageItems, 0, maxCount);
                break;
            case R.id.text_folder:
                // 文件夹
                DetailJumper.openFolder();
                break;
            case R.id.text_confirm:
                // 完成
                checkedList = new ArrayList<>();
                for (int i=0; i<imageItems.size(); i++){
                    if (imageItems.get(i).isCheck()){
                        checkedList.add(imageItems.get(i));
                    }
                }
                RefreshBroadcaster.refreshImageList(checkedList); // 发送选中图片列表
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Adapter position 0 is the camera cell, so grid images start at 1 and position-1 maps
        // back into imageItems.
        if (position == 0){
            // 拍摄
            ImagePicker.getInstance().takePhoto(getActivity());
        } else {
            // 预览图片
            DetailJumper.openPhotoPreview(imageItems, position-1, maxCount);
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
