/*
 * Shows a searchable, filterable list of files for the one content section chosen by contentApi.
 * When the activity is created it sets the header text, wires up the search field, filter button,
 * back button and list, then asks the presenter for content. The presenter calls back
 * contentListLoaded, which merges tutorials and files into fileListOriginal, prefixes their URLs
 * and renders. Setting searchQuery or filterBy reruns showList, which rebuilds
 * sortedAndQueriedList from the master list. The inner adapter reads that list straight from the
 * fragment, so each rebuild ends with notifyDataSetChanged. Tapping a row opens a video, a
 * full-screen image or a file screen, and the download icon queues a DownloadManager job.
 */
package com.pelvovel.ui.main

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.pelvovel.R
import com.pelvovel.di.module.ContentModule
import com.pelvovel.network.response.ContentBase
import com.pelvovel.network.response.File
import com.pelvovel.ui.Screens
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.showToast
import com.pelvovel.ui.global.media.VideoActivity
import com.pelvovel.ui.global.mvp.content.ContentApi
import com.pelvovel.ui.global.mvp.content.ContentContract
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import toothpick.Scope
import toothpick.ktp.delegate.EagerDelegateProvider

class ContentFragment : BaseFragment(), ContentContract.View {
    companion object {
        fun newInstance(): ContentFragment {
            return ContentFragment()
        }
    }

    /**
     * The presenter is resolved eagerly from the Toothpick scope, and installModules supplies
     * ContentModule built with this fragment. That lets the presenter call back contentListLoaded,
     * startLoading and stopLoading on it.
     */
    private val contentPresenter: ContentContract.Presenter by EagerDelegateProvider(
        ContentContract.Presenter::class.java
    )
    override val layoutRes: Int = R.layout.fragment_content
    override val TAG: String = "ContentFragment"

    /**
     * This is read only in onActivityCreated, for the header and the fetch, so set it after
     * newInstance and before the fragment's activity is created.
     */
    var contentApi: ContentApi = ContentApi.HOW_SIGMA_WORKS
    var title = ""
    override fun installModules(scope: Scope) {
        scope.installModules(ContentModule(this))
    }

    private val contentAdapter = ContentAdapter()
    /**
     * This holds every loaded item, unfiltered. showList only reads it, so switching filters or
     * clearing the query restores rows without reloading.
     */
    private val fileListOriginal = ArrayList<File>()
    /**
     * This is a var because showList swaps in a new list each time. The adapter reads the property
     * on every call, so it always sees the latest one.
     */
    private var sortedAndQueriedList = ArrayList<File>()


    /**
     * The setter re-renders at once and showList calls requireView, so assign it only while the
     * view exists. An empty query matches every item whose name is not null.
     */
    private var searchQuery = ""
        set(value) {
            field = value
            showList()
        }
    /**
     * Any assignment re-renders, even one that sets the current value again.
     */
    private var filterBy: Filtering = Filtering.all
        set(value) {
            field = value
            showList()
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // For TRAINING_MANUAL the header is left blank.
        when (contentApi) {
            ContentApi.PROTOCOLS -> {
                requireView().findViewById<TextView>(R.id.sectionName)?.text = "Protocols"
            }

            ContentApi.USER_MANUAL -> {
                requireView().findViewById<TextView>(R.id.sectionName)?.text = "Tutorials"
            }

            ContentApi.TRAINING_MANUAL -> {
                requireView().findViewById<TextView>(R.id.sectionName)?.text = ""
            }

            ContentApi.INSTALLATION_INSTRUCTION -> {
                requireView().findViewById<TextView>(R.id.sectionName)?.text =
                    "Installation Instructions"
            }

            ContentApi.HOW_SIGMA_WORKS -> {
                requireView().findViewById<TextView>(R.id.sectionName)?.text =
                    "How Sigma Q Works"
            }
        }
        // Every keystroke reaches searchQuery through onTextChanged, so the list filters live and
        // no submit is needed.
        requireView().findViewById<EditText>(R.id.searchInput)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                searchQuery = "$text"
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        // The search action only hides the keyboard and consumes the event, because filtering has
        // already happened while typing. Any other action returns false so the default handling
        // still runs.
        requireView().findViewById<EditText>(R.id.searchInput)
            ?.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard()
                    true
                } else false
            }

        requireView().findViewById<MaterialCardView>(R.id.filterButton)?.setOnClickListener {
            showBottomDialog()
        }
        requireView().findViewById<ImageView>(R.id.backButton)?.setOnClickListener {
            // Back pops the activity's fragment back stack instead of finishing the activity.
            activity?.supportFragmentManager?.popBackStack()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerList)?.apply {
            adapter = contentAdapter
            layoutManager =
                LinearLayoutManager(context)
            setHasFixedSize(true)
        }

        // This runs last so the adapter and views are in place before the presenter's loading
        // callbacks arrive.
        initTab()
    }


    /**
     * Both lists are cleared and the adapter refreshed first, so rows from an earlier load don't
     * show while the new request runs.
     */
    private fun initTab() {
        fileListOriginal.clear()
        sortedAndQueriedList.clear()
        contentAdapter.notifyDataSetChanged()
        contentPresenter.getContent(contentApi)
    }

    /**
     * Tutorials come before files in the merged list, and a null list is skipped. For example, 2
     * tutorials and 3 files give 5 items, tutorials first.
     */
    override fun contentListLoaded(contentBase: ContentBase) {
        fileListOriginal.clear()
        contentBase.tutorialList?.let { fileListOriginal.addAll(it) }
        contentBase.fileList?.let { fileListOriginal.addAll(it) }
        // File paths from the server are relative to the content host
        fileListOriginal.forEach { it.fileUrl = "https://content.example/${it.fileUrl}" }
        // The list renders with the current query and filter, so a reload keeps what the user has
        // chosen.
        showList()
    }

    /**
     * The list is rebuilt from fileListOriginal by type, then by a case-sensitive name substring,
     * and items with a null name never appear. For example, the query "Man" matches "User Manual"
     * but not "manual".
     */
    private fun showList() {
        sortedAndQueriedList.clear()
        sortedAndQueriedList = fileListOriginal.filter { it.name?.contains(searchQuery) == true }.toCollection(ArrayList())

        // Each branch also restyles the filter button so its label shows the active filter. "All"
        // uses one colour scheme, while PDF and Videos share another.
        when (filterBy) {
            Filtering.all -> {
                sortedAndQueriedList = fileListOriginal.filter { it.name?.contains(searchQuery) == true }.toCollection(ArrayList())

                requireView().findViewById<TextView>(R.id.filterLabel)?.text = "All"
                requireView().findViewById<TextView>(R.id.filterLabel)?.setTextColor(Color.parseColor("#0C0B0D"))
                requireView().findViewById<TextView>(R.id.filterLabel)?.setTextViewDrawableColor(Color.parseColor("#0C0B0D"))
                requireView().findViewById<MaterialCardView>(R.id.filterButton)?.setCardBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            Filtering.pdf -> {
                // Only a fileType of exactly "pdf" (lowercase) qualifies.
                sortedAndQueriedList = fileListOriginal.filter { it.fileType == "pdf" }.filter { it.name?.contains(searchQuery) == true }.toCollection(ArrayList())
                requireView().findViewById<TextView>(R.id.filterLabel)?.text = "PDF"
                requireView().findViewById<TextView>(R.id.filterLabel)?.setTextColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<TextView>(R.id.filterLabel)?.setTextViewDrawableColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<MaterialCardView>(R.id.filterButton)?.setCardBackgroundColor(Color.parseColor("#0A73FF"))
            }
            Filtering.video -> {
                // A null fileType becomes an empty string before it is looked up in
                // videoExtensions.
                sortedAndQueriedList = fileListOriginal.filter { videoExtensions.contains(it.fileType?:"") }.filter { it.name?.contains(searchQuery) == true }.toCollection(ArrayList())
                requireView().findViewById<TextView>(R.id.filterLabel)?.text = "Videos"
                requireView().findViewById<TextView>(R.id.filterLabel)?.setTextColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<TextView>(R.id.filterLabel)?.setTextViewDrawableColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<MaterialCardView>(R.id.filterButton)?.setCardBackgroundColor(Color.parseColor("#0A73FF"))
            }
        }
        // The empty-state image shows only when a non-empty query yields no rows. An empty result
        // with no query shows nothing.
        requireView().findViewById<ImageView>(R.id.noResults)?.visibility =
            if(searchQuery.isEmpty() || sortedAndQueriedList.isNotEmpty()) View.GONE else View.VISIBLE
        // A full refresh is needed because the list was replaced wholesale.
        contentAdapter.notifyDataSetChanged()
    }

    /**
     * The adapter is an inner class so it can read sortedAndQueriedList and call the fragment's
     * startActivity, add and downloadFileToStorage.
     */
    inner class ContentAdapter : RecyclerView.Adapter<ContentAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return inflate(R.layout.item_row_file, parent)
        }

        override fun getItemCount(): Int {
            return sortedAndQueriedList.size
        }

        private fun inflate(@LayoutRes res: Int, parent: ViewGroup): Holder {
            // Inflation uses attachToRoot false because RecyclerView attaches the row view itself.
            val view = LayoutInflater.from(requireContext()).inflate(res, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(sortedAndQueriedList[position])
        }

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(item: File) {
                bindFileView(itemView, item)
            }
        }

        /**
         * Rows are recycled, so every branch sets the play button visibility and the image scale
         * type. Without that, a row could keep the previous item's play button or cropping. pdf,
         * doc/docx and xls get fixed centred icons, while any other type is loaded from fileUrl
         * through Glide and cropped, with a play button only for video extensions.
         */
        fun bindFileView(itemView: View, item: File) {
            itemView.findViewById<ImageView>(R.id.playButton)?.visibility = View.GONE
            if ("pdf" == item.fileType) {
                itemView.findViewById<ImageView>(R.id.imageView)?.scaleType =
                    ImageView.ScaleType.CENTER
                itemView.findViewById<ImageView>(R.id.imageView)
                    ?.setImageResource(R.drawable.pdf_icon)
            } else if (listOf("docx", "doc").contains(item.fileType)) {
                itemView.findViewById<ImageView>(R.id.imageView)?.scaleType =
                    ImageView.ScaleType.CENTER
                itemView.findViewById<ImageView>(R.id.imageView)
                    ?.setImageResource(R.drawable.doc_icon)
            } else if ("xls" == item.fileType) {
                itemView.findViewById<ImageView>(R.id.imageView)?.scaleType =
                    ImageView.ScaleType.CENTER
                itemView.findViewById<ImageView>(R.id.imageView)
                    ?.setImageResource(R.drawable.xls_icon)
            } else {
                if (videoExtensions.contains(item.fileType?:""))
                    itemView.findViewById<ImageView>(R.id.playButton)?.visibility = View.VISIBLE
                else
                    itemView.findViewById<ImageView>(R.id.playButton)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imageView)?.scaleType =
                    ImageView.ScaleType.CENTER_CROP
                // Glide is tied to this fragment's lifecycle, so loads stop when the fragment goes
                // away.
                Glide.with(this@ContentFragment).load(item.fileUrl)
                    .into(itemView.findViewById<ImageView>(R.id.imageView))
            }
            itemView.findViewById<TextView>(R.id.title)?.text = item.name ?: ""
            itemView.findViewById<TextView>(R.id.description)?.text = item.description ?: ""
            // The pattern expects UTC with milliseconds and a literal Z.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // This ParsePosition overload returns null instead of throwing. A missing or malformed
            // createdAt therefore falls back to the current time below.
            val date: Date? = dateFormat.parse(item.createdAt ?: "", ParsePosition(0))
            // The description line ends up showing the creation date
            itemView.findViewById<TextView>(R.id.description)?.text =
                SimpleDateFormat("EEE, dd MMM, HH:mm", Locale.UK).format(date ?: Date())

            // Videos open VideoActivity with the URL under "VIDEO_URL". Image extensions open
            // FullScreenImageFragment over android.R.id.content, and anything else gets the
            // expanded-file screen from Screens.
            itemView.setOnClickListener {
                if (videoExtensions.contains(item.fileType?:""))
                    startActivity(
                        Intent(requireActivity(), VideoActivity::class.java)
                            .putExtra("VIDEO_URL", item.fileUrl)
                    )
                else if (imageExtensions.contains(item.fileType?:"")){
                    val imageFragment = FullScreenImageFragment()
                    imageFragment.imageUrl = item.fileUrl
                    add(android.R.id.content, imageFragment)
                } else
                    add(android.R.id.content, Screens.getFileExpandedScreen(item))
            }
            itemView.findViewById<ImageView>(R.id.downloadIcon)?.setOnClickListener {
                // A null URL or name is passed on as an empty string.
                downloadFileToStorage(item.fileUrl ?: "", item.name ?: "")
            }
        }
    }

    /**
     * The Lottie view is tinted and started before it is made visible, and stopLoading hides it
     * before cancelling the animation.
     */
    override fun startLoading() {
        super.startLoading()
        requireView().findViewById<LottieAnimationView>(R.id.animationLottie)?.setColorFilter(
            Color.parseColor(
                "#0C0B0D"
            )
        )
        requireView().findViewById<LottieAnimationView>(R.id.animationLottie)?.playAnimation()
        requireView().findViewById<LottieAnimationView>(R.id.animationLottie)?.visibility =
            View.VISIBLE
    }

    override fun stopLoading() {
        super.stopLoading()
        requireView().findViewById<LottieAnimationView>(R.id.animationLottie)?.visibility =
            View.GONE
        requireView().findViewById<LottieAnimationView>(R.id.animationLottie)?.cancelAnimation()
    }

    /**
     * Both read and write external storage permissions are required. If either is missing, both
     * are requested and the method returns without enqueuing, so the download starts only on a
     * later tap. When context is null the check is skipped.
     */
    private fun downloadFileToStorage(url: String, fileName: String) {
        val context = context
        if (context != null && (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 10003)
            return
        }

        // The file is saved under the public Downloads directory as fileName, and the completion
        // notification stays visible. Metered and roaming networks are both allowed.
        val request = DownloadManager.Request(Uri.parse(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            .setTitle(fileName)
            .setDescription("Downloading")
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        // If there is no activity or no DownloadManager, the method returns quietly, before the
        // toast.
        val downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return
        showToast(context, "Downloading...")
        downloadManager.enqueue(request)
    }


    /**
     * Each option sets filterBy, whose setter re-renders the list, and then dismisses the sheet.
     * Nothing happens when the fragment has no context.
     */
    private fun showBottomDialog() {
        context?.let { context ->
            val dialog = BottomSheetDialog(context)
            dialog.setContentView(R.layout.bottom_sheet_sort_content)
           dialog.findViewById<TextView>(R.id.all)?.setOnClickListener {
               filterBy = Filtering.all
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.pdf)?.setOnClickListener {
                filterBy = Filtering.pdf

                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.videos)?.setOnClickListener {
                filterBy = Filtering.video
                dialog.dismiss()
            }
            dialog.show()
        }
    }
}
