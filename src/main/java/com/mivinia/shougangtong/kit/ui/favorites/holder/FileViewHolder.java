/*
 * Binds a list row for a saved file. After the base bind, the stored content is decoded into a
 * FileMessage and stored on the info. The row then shows an icon chosen from the file name, the
 * name itself and a formatted size.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FavAsyncImageView;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

public class FileViewHolder extends FavoritesItemHolder {

    private FavAsyncImageView fileTypeIcon;

    private StyledTextView fileName;

    private TextView fileSize;

    public FileViewHolder(Context context, View itemView) {
        super(context, itemView);
        fileTypeIcon = (FavAsyncImageView) itemView.findViewById(R.id.rce_favorites_item_file_type);
        fileName = (StyledTextView) itemView.findViewById(R.id.rce_favorites_item_file_name);
        fileSize = (TextView) itemView.findViewById(R.id.rce_favorites_item_file_size);
    }

    @Override
    public void bind(UIFavoritesInfo info) {
        super.bind(info);

        //文件
        Message message=buildMessage(info);
        // The decoded content must be a FileMessage. Otherwise the cast throws and none of the
        // file views are filled.
        FileMessage fileMessage= (FileMessage) FavoritesMessageUtils.decodeContent(getContext(),message,info.getFavoritesInfo().getType(),info.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
        message.setContent(fileMessage);
        info.setMessage(message);

        // The icon is chosen from the file name's type using the application context, not the
        // holder's own context.
        fileTypeIcon.setImageResource(FileTypeUtils.fileTypeImageId(MultiDexApp.getContext(), fileMessage.getName()));

        fileName.setText(fileMessage.getName());
        long size = fileMessage.getSize();
        // The raw byte size is turned into readable text by FileTypeUtils.
        fileSize.setText(FileTypeUtils.formatFileSize(size));
    }

}
