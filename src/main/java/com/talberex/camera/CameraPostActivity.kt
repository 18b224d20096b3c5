package com.talberex.camera

import android.content.ComponentCallbacks
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelStoreOwner
import app.api.ConfigurationRepository
import app.camera.CameraPostViewModel
import app.camera.DocumentRepository
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.talberex.R
import com.talberex.common.models.Category
import kotlin.jvm.internal.Lambda
import kotlinx.android.synthetic.main.activity_camera_post.*
import kotlinx.android.synthetic.main.item_category.view.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import support.showKeyboard

class CameraPostActivity : AppCompatActivity() {

    /*
      Injection functions, to help to inject components from Koin.
     */
    class LazyViewModelProvider(
        private val owner: ViewModelStoreOwner,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?,
    ) : Lambda(0), Function0<CameraPostViewModel> {
        override fun invoke(): CameraPostViewModel = owner.getViewModel(CameraPostViewModel::class, qualifier, parameters)
    }

    class LazyKoinInjectCategoryService(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?,
    ) : Lambda(0), Function0<ConfigurationRepository> {
        override fun invoke(): ConfigurationRepository = callbacks.getKoin().get(qualifier, parameters)
    }

    class LazyKoinInjectDialogDependency(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?,
    ) : Lambda(0), Function0<DocumentRepository> {
        override fun invoke(): DocumentRepository = callbacks.getKoin().get(qualifier, parameters)
    }

    private class CategoryListRenderer(private val activity: CameraPostActivity) :
        Lambda(1), Function1<List<Category>, Unit> {
        override fun invoke(categories: List<Category>) {
            activity.categories.removeAllViews()
            categories.forEach { category ->
                val view = LayoutInflater.from(activity.applicationContext)
                    .inflate(R.layout.item_category, activity.categories, false)
                view.textCategory.text = category.title
                if (category.parentName == null) {
                    view.textCategory.typeface = Typeface.DEFAULT_BOLD
                    view.textCategory.setPaddingRelative(view.textCategory.paddingStart / 2, view.textCategory.paddingTop, view.textCategory.paddingEnd, view.textCategory.paddingBottom)

                    // Only top-level categories without children are selectable
                    if (categories.none { it.parent == category.id }) {
                        view.setOnClickListener(ParentCategoryClickListener(category, this, categories)
                        )
                    }
                } else {
                    view.setOnClickListener(SubcategoryClickListener(category, this, categories))
                }
                activity.categories.addView(view)
            }
            activity.viewCategoriesBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            showKeyboard(activity, activity.description)
            activity.categories.requestFocus()
        }

        private class ParentCategoryClickListener(
            private val category: Category,
            private val renderer: CategoryListRenderer,
            private val categories: List<Category>,
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                renderer.activity.applyCategoryFrom(category)
            }
        }
        private class SubcategoryClickListener(
            private val category: Category,
            private val renderer: CategoryListRenderer,
            private val categories: List<Category>,
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                renderer.activity.applyCategoryFrom(category)
            }
        }
    }

    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }
}
