/*
 * Holds a date period as a type, a days-back count and stored start and stop values, and turns
 * them into concrete dates. startDate chooses by type, stopDate gives the stored stop only for
 * BEGIN_AND_END and today otherwise, and compareTo orders periods by type and then by these
 * computed dates.
 */
package pl.com.galnolix.utilities.datetime;

class TDatePeriod implements IDatePeriod {

        private int daysBack = 0;
        private PeriodType type = null;
        private IDateTime start = null;
        private IDateTime stop = null;

        /**
         * Constructors without a start or stop fill each missing one with the value from getToday.
         */
        TDatePeriod() {
                this(0, PeriodType.TODAY, getToday(), getToday());
        }

        TDatePeriod(PeriodType type) {
                this(0, type, getToday(), getToday());
        }

        TDatePeriod(int daysBack, PeriodType type) {
                this(daysBack, type, getToday(), getToday());
        }

        TDatePeriod(int daysBack, PeriodType type, IDateTime start) {
                this(daysBack, type, start, getToday());
        }

        TDatePeriod(int daysBack, PeriodType type, IDateTime start, IDateTime stop) {
                super();

                this.daysBack = daysBack;
                this.type = type;
                this.start = start;
                this.stop = stop;
        }

        @Override
        public int daysBack() {
                return daysBack;
        }

        @Override
        public PeriodType getPeriodType() {
                return type;
        }

        @Override
        public IDateTime startValue() {
                return start;
        }

        @Override
        public IDateTime stopValue() {
                return stop;
        }

        /**
         * Formats the factory's no-argument value as yyyy-MM-dd and parses it back, so the time of
         * day is dropped; if that parse throws, the untrimmed value is returned instead.
         */
        private static IDateTime getToday() {
                try {
                        return TDateTimeFactory.createDateTime("yyyy-MM-dd",
                                        TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd"));
                } catch (EInvalidDateTimeException e) {
                }
                return TDateTimeFactory.createDateTime();
        }

        @Override
        public IDateTime startDate() {
                switch (type) {
                // ALL builds its start from createDateTime(1L) trimmed the same way; a parse
                // failure prints the trace and falls back to the untrimmed no-argument value.
                case ALL:
                        try {
                                return TDateTimeFactory.createDateTime("yyyy-MM-dd",
                                                TDateTimeFactory.createDateTime(1L)
                                                                .toStringFormatted("yyyy-MM-dd"));
                        } catch (EInvalidDateTimeException e) {
                                e.printStackTrace();
                                return TDateTimeFactory.createDateTime();
                        }
                case START_DAY:
                        // The stored start object itself is returned, so changes a caller makes to
                        // it alter this period.
                        return start;
                case BEGIN_AND_END:
                        return start;
                case DAYS_BACK: {
                        // With daysBack 7, this gives the day seven days before today, moved by
                        // subtractDays.
                        IDateTime tmp = getToday();
                        tmp.subtractDays(daysBack);
                        return tmp;
                }
                default:
                        return getToday();
                }
        }

        @Override
        public IDateTime stopDate() {
                if (type == PeriodType.BEGIN_AND_END)
                        return stop;
                return getToday();
        }

        @Override
        public int compareTo(IDatePeriod other) {

                // Types compare by enum declaration order, so ALL sorts before BEGIN_AND_END,
                // DAYS_BACK, START_DAY and TODAY; ties fall to startDate, then stopDate.
                int result = type.compareTo(other.getPeriodType());

                if (result == 0)
                {
                        result = startDate().compareTo(other.startDate());
                }

                if (result == 0)
                {
                        result = stopDate().compareTo(other.stopDate());
                }

                return result;
        }

        @Override
        public IDatePeriod duplicate() {
                // Start and stop are duplicated through IDateTime, while type and daysBack are
                // copied as plain values.
                return new TDatePeriod(daysBack, type, start.duplicate(), stop.duplicate());
        }

}
