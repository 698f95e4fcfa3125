/*
 * Shows a book image page. The fragment observes its own image ViewModel and then requests the
 * image named in its navigation arguments. The result fills a pager with one item per image
 * position, shows a page indicator only when there are several images, and renders the description
 * in a web view. The image is also posted to the activity-scoped page info ViewModel, so the rest
 * of the activity sees the current page.
 */
package pl.mp.library.book

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import pl.mp.library.book.data.ImageViewModel
import pl.mp.library.book.data.PageInfoViewModel
import pl.mp.library.book.data.showBookPageContent
import pl.mp.library.book.databinding.FragmentBookImageBinding
import pl.mp.library.book.room.Image

class ImageFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentBookImageBinding

    /**
     * Scoped to this fragment, while the page info model below is shared with the host activity.
     */
    private val imageViewModel: ImageViewModel by viewModels()
    private val pageInfoViewModel: PageInfoViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentBookImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is registered before the load is triggered and is tied to the view
        // lifecycle, so it stops when the view is destroyed; null images are ignored.
        imageViewModel.imageLiveData.observe(viewLifecycleOwner) { image ->
            if (image != null) showImage(image)
        }
        // Without arguments no image is requested and the pager stays without an adapter.
        arguments?.let {
            val pageArgument = ImageFragmentArgs.fromBundle(it)
            imageViewModel.loadImage(pageArgument.imageName)
        }
    }

    /**
     * Each page is inflated, added to the container and returned as its own key, which
     * isViewFromObject then matches by equality.
     */
    class ImagesAdapter(val image: Image) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater
                .from(container.context)
                .inflate(R.layout.item_image_zoom, container, false) as ViewGroup
            view.findViewById<ImageView>(R.id.imageview).let { imageView ->
                val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
                // Hides the loading indicator once the image has loaded or failed.
                val listener = object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        progressBar?.visibility = View.GONE
                        // Returning false leaves Glide to update the target itself, so the error
                        // handling still applies.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        progressBar?.visibility = View.GONE
                        // Returning false lets Glide set the drawable on the ImageView as usual.
                        return false
                    }
                }
                val imageUrl: String = image.getImageUrl(position)
                // The timeout is in milliseconds, so a request is given five seconds.
                Glide.with(view).load(imageUrl).timeout(5000)
                    .listener(listener)
                    .into(imageView)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            // count must be set; a null count throws NullPointerException here.
            return image.count!!
        }
    }

    private fun showImage(image: Image) {
        // postValue hands the value to the main thread, so observers receive it after this call
        // returns.
        pageInfoViewModel.pageLiveData.postValue(image)
        binding.viewpager.let { viewPager ->
            viewPager.adapter = ImagesAdapter(image)
            // For example, a count of 3 attaches the indicator to the pager, while a count of 1
            // hides it.
            if (image.count!! > 1) {
                binding.indicator.setViewPager(viewPager)
            } else {
                binding.indicator.visibility = View.GONE
            }
        }
        activity?.title = image.toolbarTitle
        // A missing description is formatted as an empty string.
        binding.webview.showBookPageContent(image.getFormattedContent(image.descr ?: ""))
    }
}
