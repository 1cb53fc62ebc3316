package app.vacancies

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.formatPrice
import app.android.ext.getString
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.presentation.base.view.WebImageView
import ru.foodsoul.c7802.R

class VacancyAdapter : RecyclerView.Adapter<VacancyAdapter.VacancyViewHolder>() {

    /**
     * The adapter keeps its own list, so later changes to the caller's list do not reach it until
     * setVacancies is called again.
     */
    private val vacancies = ArrayList<Vacancy>()

    var onItemClick: ((Vacancy) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VacancyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_vacancy, parent, false)
        return VacancyViewHolder(view)
    }

    override fun onBindViewHolder(holder: VacancyViewHolder, position: Int) {
        holder.bind(vacancies[position])
    }

    override fun getItemCount(): Int = vacancies.size

    /**
     * Replaces the whole content; null empties the list. The full refresh redraws every row.
     */
    fun setVacancies(vacancies: List<Vacancy>?) {
        this.vacancies.clear()

        if (vacancies != null) {
            this.vacancies.addAll(vacancies)
        }

        notifyDataSetChanged()
    }

    inner class VacancyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set in bind so the click handler reports the item currently shown; a click before the
         * first bind is ignored.
         */
        private var vacancy: Vacancy? = null
        private val image: WebImageView = itemView.findViewById(R.id.item_vacancy_image)
        private val name: TextView = itemView.findViewById(R.id.item_vacancy_name)
        private val salary: TextView = itemView.findViewById(R.id.item_vacancy_salary)
        private val description: TextView =
            itemView.findViewById(R.id.item_vacancy_description)

        init {
            // The listener is attached once per holder and reads the vacancy at click time, so a
            // recycled holder reports its latest item.
            itemView.setOnClickListener { handleClick(this, this@VacancyAdapter, it) }
        }

        private fun handleClick(holder: VacancyViewHolder, adapter: VacancyAdapter, view: View) {
            val vacancy = holder.vacancy ?: return
            // Without a callback set, clicks do nothing.
            adapter.onItemClick?.invoke(vacancy)
        }

        fun bind(vacancy: Vacancy) {
            this.vacancy = vacancy

            image.loadImage(
                vacancy.imagePreview,
                true,
                scaleType = ImageView.ScaleType.CENTER_CROP
            )

            name.text = vacancy.name
            // Salary is shown only when it parses as a number: "50000" is visible, a non-numeric
            // or null value hides the view.
            salary.visibility = if (vacancy.salary?.toDoubleOrNull() == null) View.GONE else View.VISIBLE
            // The text is still filled when hidden, with 0.0 formatted in place of an unparsable
            // salary.
            salary.text = String.format(
                getString(R.string.vacancy_salary_from),
                (vacancy.salary?.toDoubleOrNull() ?: 0.0).formatPrice()
            )

            description.text = vacancy.description
        }
    }
}
