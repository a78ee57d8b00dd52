/*
 * Shows a registration chat as a RecyclerView list, picking one of six row layouts for each item
 * from its sender flag, variant text, file info and file flag. getItemViewType chooses the type,
 * onCreateViewHolder inflates the matching layout into an inner holder, and onBindViewHolder fills
 * that holder and plays a scale-in animation for positions beyond any seen so far. The inner
 * holders read the adapter's listeners and its citizenship lock. After lockCitizenship is called,
 * every citizenship row ignores later taps, including rows already on screen. updateData replaces
 * the contents of the same list object in place and redraws every row.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.presentation.adapter.viewholder.BaseRegistrationChatViewHolder
import com.velberio.presentation.interfaces.RegistrationListener
import com.velberio.presentation.interfaces.OnCitizenshipChangeListener
import com.velberio.presentation.model.registration.RegistrationChatModel
import kotlinx.android.synthetic.main.item_reg_chat_message_app.view.image_desc
import kotlinx.android.synthetic.main.item_reg_chat_message_app.view.message
import kotlinx.android.synthetic.main.item_reg_chat_message_app_check_variant.view.not_russian
import kotlinx.android.synthetic.main.item_reg_chat_message_app_check_variant.view.russian
import kotlinx.android.synthetic.main.item_reg_chat_message_app_pdf.view.file_desc
import kotlinx.android.synthetic.main.item_reg_chat_message_app_pdf.view.title
import kotlinx.android.synthetic.main.item_reg_chat_message_user.view.message_user
import kotlinx.android.synthetic.main.item_reg_chat_message_user_photo.view.image_user

/**
 * The adapter stores the list passed in as items, not a copy, and updateData clears and refills
 * that same object, so any caller still holding the list sees each change.
 */
class RegistrationChatAdapter(
    var items: ArrayList<RegistrationChatModel>,
    val context: Context,
    val onCitizenshipChangeListener: OnCitizenshipChangeListener,
    var registrationListener: RegistrationListener
) :
    RecyclerView.Adapter<BaseRegistrationChatViewHolder<RegistrationChatModel>>() {

    /**
     * These are the view type codes returned by getItemViewType and matched in onCreateViewHolder.
     * A new code needs a branch there, or creating its holder throws.
     */
    companion object {
        const val TYPE_MESSAGE_APP = 0
        const val TYPE_MESSAGE_APP_PDF = 1
        const val TYPE_MESSAGE_APP_PHOTO = 2
        const val TYPE_MESSAGE_USER = 3
        const val TYPE_MESSAGE_USER_PHOTO = 4
        const val TYPE_MESSAGE_APP_CHECK_VARIANT = 5
    }

    /**
     * Only lockCitizenship sets this flag, and nothing in this class sets it back to false. The
     * click handlers read it when tapped, not when bound.
     */
    private var isCitizenshipLock = false
    /**
     * Holds the highest position animated so far, and -1 means none, so position 0 animates on its
     * first bind. For example, binding 0, 1 and 2 animates each and leaves 2 here; scrolling back
     * to 1 plays no animation.
     */
    private var lastPosition = -1

    /**
     * Order matters: user rows are checked first. For app rows, a non-empty firstVariant wins over
     * fileInfo, and fileInfo wins over isFile. For example, an app item with both fileInfo and
     * isFile set is shown as a PDF row.
     */
    override fun getItemViewType(position: Int): Int {
        // For example, a user item with isFile true always gives TYPE_MESSAGE_USER_PHOTO, whatever
        // its firstVariant or fileInfo hold, because sender is tested before anything else.
        val item = items[position]

        if (item.isUserMessage) {
            return if (item.isFile) TYPE_MESSAGE_USER_PHOTO else TYPE_MESSAGE_USER
        } else {
            if (item.firstVariant.isNotEmpty()) {
                return TYPE_MESSAGE_APP_CHECK_VARIANT
            } else {
                if (item.fileInfo.isNotEmpty()) {
                    return TYPE_MESSAGE_APP_PDF
                } else {
                    return if (item.isFile)
                        TYPE_MESSAGE_APP_PHOTO
                    else
                        TYPE_MESSAGE_APP
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRegistrationChatViewHolder<RegistrationChatModel> {
        // Each layout is inflated with the adapter's context and attachToRoot false, so
        // RecyclerView adds the view itself. Any code not listed here throws
        // IllegalArgumentException.
        return when (viewType) {
            TYPE_MESSAGE_APP ->
                MessageAppRegistrationChatViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_reg_chat_message_app, parent, false)
                )

            TYPE_MESSAGE_APP_CHECK_VARIANT ->
                MessageAppCheckVariantRegistrationChatViewHolder(
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_reg_chat_message_app_check_variant,
                            parent,
                            false
                        )
                )

            TYPE_MESSAGE_APP_PDF ->
                MessageAppPdfRegistrationChatViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_reg_chat_message_app_pdf, parent, false)
                )

            TYPE_MESSAGE_APP_PHOTO ->
                MessageAppPhotoRegistrationChatViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_reg_chat_message_app_photo, parent, false)
                )

            TYPE_MESSAGE_USER ->
                MessageUserRegistrationChatViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_reg_chat_message_user, parent, false)
                )

            TYPE_MESSAGE_USER_PHOTO ->
                MessageUserPhotoRegistrationChatViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_reg_chat_message_user_photo, parent, false)
                )

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(
        holder: BaseRegistrationChatViewHolder<RegistrationChatModel>,
        position: Int
    ) {
        // Holders are reused for other positions, so each bind must overwrite every view state and
        // listener that an earlier item may have set.
        holder.bind(items[position])

        // Position is passed so that setAnimation can skip rows at or below lastPosition.
        setAnimation(holder.itemView, position);
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onViewDetachedFromWindow(holder: BaseRegistrationChatViewHolder<RegistrationChatModel>) {
    }

    /**
     * The argument must be a different object from items. clear runs first, so passing the same
     * list empties it before addAll copies anything. lastPosition is not reset, so rows at
     * positions already reached do not animate again after the refresh.
     */
    fun updateData(items: ArrayList<RegistrationChatModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        if (position > lastPosition) {
            // Scales both axes from 0 to 1 around the view's own centre, where 0.5 is relative to
            // self, over 500 ms.
            val animation = ScaleAnimation(
                0.0f,
                1.0f,
                0.0f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                .5f,
                Animation.RELATIVE_TO_SELF,
                .5f
            )
            animation.apply {
                duration = 500
            }
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    /**
     * After this call, taps on either citizenship option return early and leave the item, the
     * listener and the colours unchanged.
     */
    fun lockCitizenship() {
        isCitizenshipLock = true
    }

    inner class MessageAppRegistrationChatViewHolder(itemView: View) :
        BaseRegistrationChatViewHolder<RegistrationChatModel>(itemView) {

        override fun bind(item: RegistrationChatModel) {
            itemView.message.text = item.messageText

            // drawableResourceId is nullable. The else branch is needed because a reused holder
            // may still show the previous item's image, and gone also removes the space that image
            // takes.
            val imageDesc = item.drawableResourceId
            if (imageDesc != null) {
                itemView.image_desc.setImageResource(imageDesc)
                itemView.image_desc.visible()
            } else {
                itemView.image_desc.gone()
            }
        }
    }

    inner class MessageAppPdfRegistrationChatViewHolder(itemView: View) :
        BaseRegistrationChatViewHolder<RegistrationChatModel>(itemView) {

        override fun bind(item: RegistrationChatModel) {
            itemView.title.text = item.messageText
            itemView.file_desc.text = item.fileInfo

            // The listener is replaced on every bind, so a click always reports the item currently
            // bound to this holder.
            itemView.setOnClickListener {
                registrationListener.documentClicked(item)
            }
        }
    }

    inner class MessageAppPhotoRegistrationChatViewHolder(itemView: View) :
        BaseRegistrationChatViewHolder<RegistrationChatModel>(itemView) {

        override fun bind(item: RegistrationChatModel) {

        }
    }

    inner class MessageAppCheckVariantRegistrationChatViewHolder(itemView: View) :
        BaseRegistrationChatViewHolder<RegistrationChatModel>(itemView) {

        override fun bind(item: RegistrationChatModel) {
            itemView.message.text = item.messageText

            // Styles both options from the stored choice. The selected option gets the violet
            // background with white text, and the other gets the white background with light
            // violet text. Both branches set both views, so no colour carries over from a reused
            // holder.
            if (item.isRussianCitizenship) {
                itemView.russian.setBackground(itemView.russian.getContext().getDrawable(R.drawable.round_corners_violet_16))
                itemView.russian.setTextColor(
                    ContextCompat.getColor(
                        itemView.russian.getContext(),
                        R.color.colorWhite
                    )
                );
                itemView.not_russian.setBackground(itemView.not_russian.getContext().getDrawable(R.drawable.round_corners_white_16))
                itemView.not_russian.setTextColor(
                    ContextCompat.getColor(
                        itemView.not_russian.getContext(),
                        R.color.colorVioletLight
                    )
                );
            } else {
                itemView.russian.setBackground(itemView.russian.getContext().getDrawable(R.drawable.round_corners_white_16))
                itemView.russian.setTextColor(
                    ContextCompat.getColor(
                        itemView.russian.getContext(),
                        R.color.colorVioletLight
                    )
                );
                itemView.not_russian.setBackground(itemView.not_russian.getContext().getDrawable(R.drawable.round_corners_violet_16))
                itemView.not_russian.setTextColor(
                    ContextCompat.getColor(
                        itemView.not_russian.getContext(),
                        R.color.colorWhite
                    )
                );
            }

            // The lock is checked at tap time, so a row bound before lockCitizenship is also
            // blocked. The choice is written into the item first, so a later rebind of this row
            // shows the same selection. The listener is then told, and the views are restyled in
            // place without notifying the adapter.
            itemView.russian.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (isCitizenshipLock)
                        return

                    item.isRussianCitizenship = true
                    onCitizenshipChangeListener.onCitizenshipChanged(true)
                    itemView.russian.setBackground(itemView.russian.getContext().getDrawable(R.drawable.round_corners_violet_16))
                    itemView.russian.setTextColor(
                        ContextCompat.getColor(
                            itemView.russian.getContext(),
                            R.color.colorWhite
                        )
                    );
                    itemView.not_russian.setBackground(itemView.not_russian.getContext().getDrawable(R.drawable.round_corners_white_16))
                    itemView.not_russian.setTextColor(
                        ContextCompat.getColor(
                            itemView.not_russian.getContext(),
                            R.color.colorVioletLight
                        )
                    );
                }

            })

            // Mirrors the russian handler with false: it stores and reports false, then marks
            // not_russian as the violet selected option and russian as unselected.
            itemView.not_russian.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (isCitizenshipLock)
                        return

                    item.isRussianCitizenship = false
                    onCitizenshipChangeListener.onCitizenshipChanged(false)
                    itemView.russian.setBackground(itemView.russian.getContext().getDrawable(R.drawable.round_corners_white_16))
                    itemView.russian.setTextColor(
                        ContextCompat.getColor(
                            itemView.russian.getContext(),
                            R.color.colorVioletLight
                        )
                    );
                    itemView.not_russian.setBackground(itemView.not_russian.getContext().getDrawable(R.drawable.round_corners_violet_16))
                    itemView.not_russian.setTextColor(
                        ContextCompat.getColor(
                            itemView.not_russian.getContext(),
                            R.color.colorWhite
                        )
                    );
                }

            })
        }
    }

    inner class MessageUserRegistrationChatViewHolder(itemView: View) :
        BaseRegistrationChatViewHolder<RegistrationChatModel>(itemView) {

        override fun bind(item: RegistrationChatModel) {
            itemView.message_user.text = item.messageText
        }
    }

    inner class MessageUserPhotoRegistrationChatViewHolder(itemView: View) :
        BaseRegistrationChatViewHolder<RegistrationChatModel>(itemView) {

        override fun bind(item: RegistrationChatModel) {
            // With a filePath, Glide loads it into image_user and clipToOutline clips the picture
            // to the view's outline. With a null path, clear cancels any pending load and removes
            // the image left by a previous item in this reused holder.
            item.filePath?.let {
                Glide.with(itemView).load(it).centerCrop().fitCenter().into(itemView.image_user)
                itemView.image_user.clipToOutline = true
            } ?: Glide.with(itemView).clear(itemView.image_user)
        }
    }
}
