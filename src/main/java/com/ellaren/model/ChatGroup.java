/*
 * Chat-group row that ORMLite stores in the chatgroup table and that also serves as a list item
 * drawn with the chat-group adapter layout. Its public fields are filled by the four-argument
 * constructor, by setters, or directly. Topic and titleCamera have no setter.
 */
package com.ellaren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solucoes.clean.R;

@DatabaseTable(tableName = "chatgroup")
public class ChatGroup extends app.database.Repository<ChatGroup> implements lib.recycler.adapter.base.model.ListItem {

    /**
     * Generated id in the "_id" column. allowGeneratedIdInsert lets a row be inserted with an id
     * already set, such as one given to the four-argument constructor.
     */
    @DatabaseField(canBeNull = false, columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
    public int id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String topic;

    @DatabaseField
    public String lastMessage;

    @DatabaseField
    public String titleCamera;

    /**
     * The count is kept as text, so callers parse or format it themselves.
     */
    @DatabaseField
    public String messageCount;

    /**
     * ORMLite needs this no-argument constructor to build rows; the class is handed to the
     * repository base.
     */
    public ChatGroup() {
        super(ChatGroup.class);
    }

    public int getId() {
        return id;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null camera title is replaced by an empty string and stored, so later reads never see
     * null.
     */
    public String getTitleCamera() {
        if (this.titleCamera == null) {
            this.titleCamera = "";
        }

        return titleCamera;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ChatGroup(int id, String title, String topic, String cameraTitle ) {
        super(ChatGroup.class);
        this.id = id;
        this.title = title;
        this.topic = topic;
        this.titleCamera = cameraTitle;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_chat_group;
    }
}
