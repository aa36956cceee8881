package ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import auth.AuthManager
import com.zalrirex.shopping.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.ServiceRepository
import proto.QaData
import proto.QaType
import state.UiState
import viewmodel.result

/**
 * The customer-service screens' data: the phone, its hours and the popular questions (a member's
 * contact page; a guest gets none) and the help centre's questions by type.
 */
@HiltViewModel
class CsViewModel @Inject constructor(
    private val repository: ServiceRepository,
    private val authManager: AuthManager,
) : ViewModel() {
    private val data = MutableLiveData<UiState<QaData>>()
    val state: LiveData<UiState<QaData>> = data

    /** Reads the data, unless this screen has it already. */
    fun bindLifecycle(owner: LifecycleOwner) {
        if (data.value is UiState.OrderEvent || data.value == UiState.Loading) return
        data.value = UiState.Loading
        viewModelScope.launch {
            data.value = result {
                val contact = if (authManager.isLoggedIn()) repository.contact() else null
                QaData.newBuilder()
                    .setPhone(contact?.phone.orEmpty())
                    .setSupportHours(contact?.prompt.orEmpty())
                    .addAllQa(contact?.hotFAQ.orEmpty().map { it.question.orEmpty() })
                    .addAllQaTypes(repository.helps().map { (name, questions) -> QaType.newBuilder().setName(name).addAllQuestions(questions).build() })
                    .build()
            }
        }
    }
}

/** Rows of questions; a tap gives the question. */
class CsInfoAdapter : TextRowAdapter() {
    fun setOnQaClickListener(listener: (String) -> Unit) {
        onClick = listener
    }
}

/** Rows of question types; a tap gives the type's name. */
class CsQaTypeAdapter : TextRowAdapter() {
    fun setOnTypeClickListener(listener: (String) -> Unit) {
        onClick = listener
    }
}

/** A list of texts, one row each (res/layout/item_text_row.xml). */
abstract class TextRowAdapter : ListAdapter<String, RecyclerView.ViewHolder>(SAME_TEXT) {
    protected var onClick: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_text_row, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = getItem(position)
        (holder.itemView as TextView).text = text
        holder.itemView.setOnClickListener { onClick?.invoke(text) }
    }

    private companion object {
        val SAME_TEXT = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
            override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        }
    }
}
